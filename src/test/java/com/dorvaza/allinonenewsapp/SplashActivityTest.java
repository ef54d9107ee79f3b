package com.dorvaza.allinonenewsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import com.dorvaza.utils.AppConfig;
import com.dorvaza.utils.PrefManager;
import com.onesignal.OneSignal;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class SplashActivityTest extends AppTestBase {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Turns the network off (null) or back on (the info it had); returns the info it had. */
    static NetworkInfo network(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo had = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(info);
        return had;
    }

    /** The server of stubs/ never answers get_app_details with a status: this one answers every request with one. */
    static HttpServer statusReply(String status, String msg) throws Exception {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] body = ("{\"ALL_IN_ONE_NEWS\":[{\"success\":\"" + status + "\",\"MSG\":\"" + msg + "\"}]}")
                .getBytes(StandardCharsets.UTF_8);
        s.createContext("/", ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        s.start();
        AppConfig.SERVER_URL = "http://127.0.0.1:" + s.getAddress().getPort() + "/api";
        return s;
    }

    static Object pushState(String name) throws Exception {
        Field f = OneSignal.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static PrefManager laterLaunch(boolean autoLogin, String loginType) {
        PrefManager prefs = new PrefManager(app());
        prefs.setIsFirstOpen(false);
        prefs.setAutoLogin(autoLogin);
        prefs.setLoginType(loginType);
        return prefs;
    }

    @Test
    public void firstLaunchFetchesDetailsAndOpensLogin() {
        SplashActivity a = start(SplashActivity.class);
        Intent i = next(a);
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("", i.getStringExtra("from"));
        assertNotNull(AppConfig.itemAbout);
    }

    @Test
    public void laterLaunchAppliesThemeRestoresStoredDetailsAndOpensHome() {
        start(SplashActivity.class);
        AppConfig.itemAbout = null;
        AppConfig.isTvEnabled = false;
        new PrefManager(app()).setThemeMode("off");
        network(null); // nothing is fetched on a later launch
        SplashActivity a = start(SplashActivity.class);
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertEquals("Daily News", AppConfig.itemAbout.getAppName());
        assertTrue(AppConfig.isTvEnabled);
    }

    @Test
    public void offlineOrServerErrorOffersTryAgainAndExit() {
        NetworkInfo online = network(null);
        SplashActivity a = start(SplashActivity.class);
        AlertDialog d = dialog();
        assertEquals("No internet connection", text(d, androidx.appcompat.R.id.alertTitle));
        assertEquals("Exit", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        network(online);
        AppConfig.SERVER_URL = server.url() + "-none"; // answers 404 "not found"
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        AlertDialog e = dialog();
        assertEquals("Server error", text(e, androidx.appcompat.R.id.alertTitle));
        AppConfig.SERVER_URL = server.url();
        e.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void unauthorisedReplyBlocksAndStatusMinusTwoShowsTheMessage() throws Exception {
        HttpServer s = statusReply("-1", "App not registered");
        SplashActivity a = start(SplashActivity.class);
        AlertDialog d = dialog();
        assertEquals("Unauthorised access", text(d, androidx.appcompat.R.id.alertTitle));
        assertEquals("App not registered", text(d, android.R.id.message));
        assertEquals(View.GONE, d.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertNull(next(a));
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(a.isFinishing());
        s.stop(0);

        s = statusReply("-2", "Down for maintenance");
        SplashActivity b = start(SplashActivity.class);
        assertEquals("Down for maintenance", text(dialog(), android.R.id.message));
        assertNull(next(b));
        assertFalse(b.isFinishing());
        s.stop(0);
    }

    @Test
    public void autoSignInWithStoredEmailAndPassword() throws Exception {
        String id = payload(call("user_register", "", "normal", "", "", "ann@example.com", "secret1", "Ann", ""))
                .getJSONObject(0).getString("user_id");
        PrefManager prefs = laterLaunch(true, "normal");
        prefs.setEmail("ann@example.com");
        prefs.setPassword("secret1");
        SplashActivity a = start(SplashActivity.class);
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(AppConfig.isLogged);
        assertEquals(id, AppConfig.user.getId());
        assertEquals("ann@example.com", AppConfig.user.getEmail());
        assertEquals(id, ((Map<?, ?>) pushState("tags")).get("user_id"));

        AppConfig.isLogged = false;
        prefs.setPassword("changed");
        a = start(SplashActivity.class);
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
        assertFalse(AppConfig.isLogged);
        assertEquals("", ((Map<?, ?>) pushState("tags")).get("user_id"));
    }

    @Test
    public void autoSignInSkippedForSocialWithoutSessionOrOffline() {
        for (String type : new String[]{"facebook", "google"}) {
            PrefManager prefs = laterLaunch(true, type);
            SplashActivity a = start(SplashActivity.class);
            assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
            assertFalse(prefs.isAutoLogin());
            assertFalse(AppConfig.isLogged);
        }
        PrefManager prefs = laterLaunch(true, "normal"); // offline: home without signing in
        network(null);
        assertEquals(MainActivity.class.getName(), next(start(SplashActivity.class)).getComponent().getClassName());
        assertTrue(prefs.isAutoLogin());
        assertFalse(AppConfig.isLogged);
    }
}
