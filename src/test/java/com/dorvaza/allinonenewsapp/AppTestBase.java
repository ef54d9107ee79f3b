/*
 * Base for the Robolectric tests: before each test it starts a NewsServer, points AppConfig at it
 * and resets the static AppConfig fields the screens read, so no test inherits another's state;
 * after each test it stops the server. AsyncTask work runs on real background threads whose count
 * settle() watches, and start() launches an activity and then waits for its tasks. The other
 * helpers send requests the way the app builds them, sign a user in, switch the reported network
 * and stand up a fixed-reply server.
 */
package com.dorvaza.allinonenewsapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;

import com.dorvaza.items.UserProfile;
import com.dorvaza.utils.AppConfig;
import com.dorvaza.utils.AppHelper;
import com.dorvaza.utils.HttpClient;
import com.facebook.internal.FacebookInitProvider;
import com.sun.net.httpserver.HttpServer;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import newsserver.NewsServer;

/** Starts the server of stubs/ for each test, does the host's part and waits for the app's tasks. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Shared by the executor wrapper and settle(): raised when a task is queued and lowered when
     * it ends, even if it throws.
     */
    private static final AtomicInteger running = new AtomicInteger();
    protected NewsServer server;

    @Before
    public void startHost() throws Exception {
        server = NewsServer.start(0);
        AppConfig.SERVER_URL = server.url();
        // Each test starts signed out, with an empty profile.
        AppConfig.user = new UserProfile("", "", "", "", "", "", "", false);
        AppConfig.isLogged = false;
        AppConfig.itemAbout = null;
        AppConfig.isNativeAd = false;
        AppConfig.nativeAdInterval = 5;
        AppConfig.adNetwork = "";
        AppConfig.isBannerAd = false;
        AppConfig.isTvEnabled = false;
        AppConfig.categories = new ArrayList<>();
        AppConfig.newsCatId = "0";
        AppConfig.searchText = "";
        AppConfig.pushType = "";
        AppConfig.isProfileUpdated = false;
        // Sets up the content providers through which Picasso and the Facebook SDK initialise
        // themselves.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        // real background threads, counted so that settle() knows when every task is done
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            // Counted before the task is handed to the pool, so settle() cannot see zero between
            // queueing and starting.
            running.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                try {
                    r.run();
                } finally {
                    // In finally so a task that throws still lowers the count and settle() does
                    // not wait until its time limit.
                    running.decrementAndGet();
                }
            });
        });
    }

    @After
    public void stopHost() {
        server.stop();
    }

    /** Runs the main looper (and its delayed posts) until no task is running and nothing is queued. */
    protected static void settle() {
        // Returns after 15 seconds of real time even if work is still pending.
        long end = System.currentTimeMillis() + 15000;
        // Three quiet passes in a row are needed, because a finishing task may post to the looper
        // and that post may start another task.
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            // Each pass moves the looper's clock 3 seconds ahead, running delayed posts that fall
            // due in that time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            if (running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) quiet++;
            else quiet = 0;
            try {
                // A short real pause lets the background threads progress between passes; an
                // interrupt ends the wait early.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible before
        // settle() waits for the tasks those started.
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return a;
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected static Intent next(Activity a) {
        // Returns the oldest started intent not yet read, or null when none; each call consumes
        // one.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Sends one request the way the app builds it and returns the reply. */
    protected static JSONObject call(String method, String newsId, String type, String catId, String comment,
                                     String email, String password, String name, String userId) throws Exception {
        // All other request fields are passed as 0, "" or null, so only the method, ids, type,
        // comment, credentials and name vary.
        return new JSONObject(HttpClient.post(AppConfig.SERVER_URL, new AppHelper(RuntimeEnvironment.getApplication())
                .getAPIRequest(method, 0, "", newsId, "", type, catId, comment, email, password, name, "", userId, "", null, null)));
    }

    /** Registers and signs in a user on the server and in AppConfig; returns its id. */
    protected static String signIn(String email) throws Exception {
        // The registration reply is ignored; the user id comes from the first entry under
        // ALL_IN_ONE_NEWS in the login reply.
        call("user_register", "", "normal", "", "", email, "secret1", "Ann", "");
        JSONObject u = call("user_login", "", "normal", "", "", email, "secret1", "", "")
                .getJSONArray("ALL_IN_ONE_NEWS").getJSONObject(0);
        String id = u.getString("user_id");
        // AppConfig is filled directly, as after a sign-in, without going through the login
        // screen.
        AppConfig.user = new UserProfile(id, "Ann", email, "", "", "", "normal", false);
        AppConfig.isLogged = true;
        return id;
    }

    /** Turns the network on or off, as the system reports it. */
    protected static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline sets the active network to null; online reports a connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(null,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** A server that gives the same reply to every request; returns the URL the app posts to. */
    protected static String serve(String reply) throws Exception {
        // Port 0 makes the system choose a free local port, which is read back below to build the
        // URL.
        HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        h.createContext("/", ex -> {
            byte[] body = reply.getBytes("UTF-8");
            // The length counts the UTF-8 bytes rather than the string's characters, so replies
            // with non-ASCII text are framed correctly.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        h.start();
        // The "/" context matches every path, so the "/api" suffix still reaches the handler.
        return "http://127.0.0.1:" + h.getAddress().getPort() + "/api";
    }

    protected static JSONArray payload(JSONObject reply) throws Exception {
        return reply.getJSONArray("ALL_IN_ONE_NEWS");
    }
}
