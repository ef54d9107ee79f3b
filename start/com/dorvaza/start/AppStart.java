/*
 * Runs the app end to end in one Robolectric test against the stub NewsServer. AsyncTask work is
 * sent to a real thread pool, and a shared counter records how many tasks are still running.
 * launch() builds each screen from an intent, waits until the main looper and the counter are both
 * quiet, then prints the screen and optionally draws it. start() repeats this for each activity
 * the previous screen started, until none is left. Both runs happen in one test, so whatever the
 * first run stored is still there for the second.
 */
package com.dorvaza.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvaza.allinonenewsapp.SplashActivity;
import com.dorvaza.utils.AppConfig;
import com.facebook.internal.FacebookInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import newsserver.NewsServer;

/**
 * The start: does the host's part (the launcher, the main looper, the content providers a device
 * creates) for the app under Robolectric, against the server of stubs/ on this machine. Launches
 * SplashActivity twice (first run, then a later run), follows the screens it opens, prints what
 * each shows and, with -Drobolectric.graphicsMode=NATIVE (x86_64), writes a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /**
     * Counts tasks that have been submitted and are not yet finished. It is raised before hand-off
     * to the pool, so launch() never sees zero between a submission and the task starting.
     */
    private final AtomicInteger running = new AtomicInteger();

    @Test
    public void start() throws Exception {
        // Port 0 lets the system choose a free port; url() then reports the real address.
        NewsServer server = NewsServer.start(0);
        AppConfig.SERVER_URL = server.url();
        System.out.println("server: " + server.url());
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        // Tasks run on real threads; the finally block lowers the count even when a task throws,
        // so it cannot stay above zero and stall the wait.
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            running.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                try {
                    r.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
        for (String run : new String[]{"first launch", "later launch"}) {
            System.out.println("== " + run);
            Activity a = launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
            Intent next;
            while ((next = shadowOf(a).getNextStartedActivity()) != null) a = launch(next);
        }
        server.stop();
    }

    private Activity launch(Intent intent) throws Exception {
        // The class comes from the intent's component name, and setup() takes the activity through
        // create, start and resume.
        Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        // Caps the wait at 15 seconds of real time, so a screen that never settles is still
        // printed.
        long end = System.currentTimeMillis() + 15000;
        // Each pass advances the main looper by 3 seconds of virtual time, then sleeps 50 ms.
        // Three quiet passes in a row are needed, and any busy pass resets the count, for example
        // quiet, busy, quiet, quiet, quiet stops after the fifth pass.
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            quiet = running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
        String name = a.getClass().getSimpleName();
        System.out.println("-- screen " + name);
        print(a.getWindow().getDecorView());
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) picture(a, name);
        return a;
    }

    private static void print(View v) {
        // Returning here skips the whole subtree of a hidden view, its children included.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("   " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }

    private static void picture(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        // Uses the laid-out size of the decor view; a view not yet measured would have zero size
        // and make createBitmap throw.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // The path is relative to the working directory and keyed by class name, so a screen shown
        // in both runs keeps only the later picture.
        File out = new File("target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fo = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fo);
        }
        System.out.println("   picture: " + out.getAbsolutePath());
    }
}
