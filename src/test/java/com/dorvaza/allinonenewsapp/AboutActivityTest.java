/*
 * Checks that the about screen shows the app details from the server, including the description
 * rendered into its WebView, and that it falls back to a stored copy when offline; a second test
 * checks that a status reply of "-1" raises the unauthorised dialog with the server's message.
 */
package com.dorvaza.allinonenewsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorvaza.utils.AppConfig;
import com.infelte.radioac.R;

import org.junit.Test;

public class AboutActivityTest extends AppTestBase {

    /**
     * Reads the text of the TextView with the given id; the cast fails if the id names another
     * kind of view.
     */
    static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsServerDetailsAndOfflineTheStoredCopy() {
        AboutActivity a = start(AboutActivity.class);
        assertEquals("Daily News", shown(a, R.id.textView_about_appname));
        assertEquals("contact@example.com", shown(a, R.id.textView_about_email));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_email).getVisibility());
        assertEquals("Daily News Team", shown(a, R.id.textView_about_company));
        assertTrue(shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data
                .contains("News from around the world"));

        // Clearing the in-memory copy and going offline leaves only what the first start stored,
        // so seeing the same name proves the stored copy was read.
        AppConfig.itemAbout = null;
        online(false);
        AboutActivity b = start(AboutActivity.class);
        assertEquals("Daily News", shown(b, R.id.textView_about_appname));
        assertEquals("www.example.com", shown(b, R.id.textView_about_site));
    }

    @Test
    public void unauthorisedReplyShowsItsDialog() throws Exception {
        SplashActivityTest.statusReply("-1", "App not registered");
        start(AboutActivity.class); // nothing stored yet
        assertEquals("Unauthorised access", SplashActivityTest.text(SplashActivityTest.dialog(), androidx.appcompat.R.id.alertTitle));
        assertEquals("App not registered", SplashActivityTest.text(SplashActivityTest.dialog(), android.R.id.message));
    }
}
