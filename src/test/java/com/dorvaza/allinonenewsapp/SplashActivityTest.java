/*
 * Robolectric tests of SplashActivity's start-up path. A first launch fetches the app details and
 * opens Login. A later launch restores the stored details, applies the theme, may sign in with
 * stored credentials and then opens Main. Fetch failures and status replies are shown as dialogs.
 * The static helpers here are also used by other test classes; they rely on AppTestBase for the
 * stub server, the online() switch and start/next/settle.
 */
package com.dorvaza.allinonenewsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import com.dorvaza.utils.AppConfig;
import com.dorvaza.utils.PrefManager;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;

public class SplashActivityTest extends AppTestBase {

    /**
     * The Robolectric application context, shared by the tests so PrefManager and consent state
     * point at one store.
     */
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The server of stubs/ never answers get_app_details with a status: this one answers every request with one. */
    static void statusReply(String status, String msg) throws Exception {
        // Points SERVER_URL at a new server that answers every request with one item carrying the
        // given success status and MSG. Both values are spliced into the JSON unescaped, so
        // callers pass text without quotes or backslashes.
        AppConfig.SERVER_URL = serve("{\"ALL_IN_ONE_NEWS\":[{\"success\":\"" + status + "\",\"MSG\":\"" + msg + "\"}]}");
    }

    static Object pushState(String name) throws Exception {
        // Reads a private field of OneSignal by reflection; f.get(null) works only because the
        // field read is static.
        Field f = OneSignal.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static AlertDialog dialog() {
        // Casts the latest dialog, so it must be an AppCompat AlertDialog or the cast throws.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Sets up prefs for a launch that is not the first, with the given auto-login flag and login
     * type, and returns them so the test can add credentials.
     */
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
        // The first launch stores the fetched details in AppConfig.itemAbout.
        assertNotNull(AppConfig.itemAbout);
    }

    @Test
    public void laterLaunchAppliesThemeRestoresStoredDetailsAndOpensHome() {
        // A first start stores the details. The statics are then cleared and the network is cut,
        // so the later launch can only fill them from what was stored.
        start(SplashActivity.class);
        AppConfig.itemAbout = null;
        AppConfig.isTvEnabled = false;
        new PrefManager(app()).setThemeMode("off");
        online(false); // nothing is fetched on a later launch
        SplashActivity a = start(SplashActivity.class);
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
        // Stored mode "off" maps to MODE_NIGHT_NO.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertEquals("Daily News", AppConfig.itemAbout.getAppName());
        assertTrue(AppConfig.isTvEnabled);
    }

    @Test
    public void offlineOrServerErrorOffersTryAgainAndExit() {
        online(false);
        SplashActivity a = start(SplashActivity.class);
        AlertDialog d = dialog();
        assertEquals("No internet connection", text(d, androidx.appcompat.R.id.alertTitle));
        assertEquals("Exit", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        online(true);
        AppConfig.SERVER_URL = server.url() + "-none"; // answers 404 "not found"
        // Try again refetches; the 404 from the changed URL yields a second dialog titled "Server
        // error".
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        AlertDialog e = dialog();
        assertEquals("Server error", text(e, androidx.appcompat.R.id.alertTitle));
        AppConfig.SERVER_URL = server.url();
        // With the real server back, Try again succeeds and, this being a first launch, opens
        // Login.
        e.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void unauthorisedReplyBlocksAndStatusMinusTwoShowsTheMessage() throws Exception {
        // Status -1 shows "Unauthorised access" with the server's MSG as its text. The retry
        // button is hidden and no screen is opened, so only Exit, which finishes the activity, is
        // left.
        statusReply("-1", "App not registered");
        SplashActivity a = start(SplashActivity.class);
        AlertDialog d = dialog();
        assertEquals("Unauthorised access", text(d, androidx.appcompat.R.id.alertTitle));
        assertEquals("App not registered", text(d, android.R.id.message));
        assertEquals(View.GONE, d.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertNull(next(a));
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(a.isFinishing());

        // Status -2 shows the message too, but neither opens a screen nor finishes the activity.
        statusReply("-2", "Down for maintenance");
        SplashActivity b = start(SplashActivity.class);
        assertEquals("Down for maintenance", text(dialog(), android.R.id.message));
        assertNull(next(b));
        assertFalse(b.isFinishing());
    }

    @Test
    public void autoSignInWithStoredEmailAndPassword() throws Exception {
        // Registers a normal account through the API; the id is read from the first payload item.
        String id = payload(call("user_register", "", "normal", "", "", "ann@example.com", "secret1", "Ann", ""))
                .getJSONObject(0).getString("user_id");
        PrefManager prefs = laterLaunch(true, "normal");
        prefs.setEmail("ann@example.com");
        prefs.setPassword("secret1");
        // The stored email and password sign in during the launch: AppConfig gets the logged flag
        // and user, and OneSignal's tags get user_id.
        SplashActivity a = start(SplashActivity.class);
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(AppConfig.isLogged);
        assertEquals(id, AppConfig.user.getId());
        assertEquals("ann@example.com", AppConfig.user.getEmail());
        assertEquals(id, ((Map<?, ?>) pushState("tags")).get("user_id"));

        // Reset so the second launch shows whether sign-in happens again.
        AppConfig.isLogged = false;
        prefs.setPassword("changed");
        a = start(SplashActivity.class);
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
        assertFalse(AppConfig.isLogged);
        // A wrong stored password still opens Main but leaves the user signed out and sets the
        // user_id tag to "".
        assertEquals("", ((Map<?, ?>) pushState("tags")).get("user_id"));
    }

    @Test
    public void autoSignInSkippedForSocialWithoutSessionOrOffline() {
        for (String type : new String[]{"facebook", "google"}) {
            PrefManager prefs = laterLaunch(true, type);
            SplashActivity a = start(SplashActivity.class);
            assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
            // For facebook and google the splash does not sign in; it clears the auto-login flag
            // and opens Main.
            assertFalse(prefs.isAutoLogin());
            assertFalse(AppConfig.isLogged);
        }
        PrefManager prefs = laterLaunch(true, "normal"); // offline: home without signing in
        online(false);
        assertEquals(MainActivity.class.getName(), next(start(SplashActivity.class)).getComponent().getClassName());
        // Offline, the normal type keeps its auto-login flag, unlike the social types above.
        assertTrue(prefs.isAutoLogin());
        assertFalse(AppConfig.isLogged);
    }
}
