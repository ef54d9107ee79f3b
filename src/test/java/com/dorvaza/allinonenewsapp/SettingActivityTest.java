/*
 * Robolectric tests of SettingActivity covering its notification and ad-consent switches, its
 * links to other screens, the theme dialog and the cache-size row. Each test seeds AppConfig
 * statics, PrefManager, OneSignal or ConsentInformation before start(), because the screen reads
 * them when it is built. Helpers from SplashActivityTest supply the application context,
 * OneSignal's private state and the latest AlertDialog.
 */
package com.dorvaza.allinonenewsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;

import com.dorvaza.items.AboutItem;
import com.dorvaza.utils.AppConfig;
import com.dorvaza.utils.PrefManager;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.infelte.radioac.R;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class SettingActivityTest extends AppTestBase {

    @Test
    public void settingsSwitchesAndLinks() throws Exception {
        // Signed in, with AdMob banners on: these make the Manage categories and consent rows
        // appear, while the defaults in the next test hide both.
        AppConfig.isLogged = true;
        AppConfig.adNetwork = "admob";
        AppConfig.isBannerAd = true;
        // The last argument is the HTML that the privacy dialog later loads into its WebView.
        AppConfig.itemAbout = new AboutItem("N", "", "", "", "", "", "", "", "<p>We keep nothing.</p>");
        OneSignal.setSubscription(true);
        ConsentInformation consent = ConsentInformation.getInstance(SplashActivityTest.app());
        // UNKNOWN consent makes the consent switch start unchecked.
        consent.setConsentStatus(ConsentStatus.UNKNOWN);
        SettingActivity a = start(SettingActivity.class);

        assertTrue(a.notificationSwitch.isChecked());
        a.notificationSwitch.performClick();
        assertFalse(new PrefManager(a).isNotificationOn());
        // pushState reads OneSignal's private static "subscribed" field, showing that the switch
        // also unsubscribed from push.
        assertEquals(false, SplashActivityTest.pushState("subscribed"));

        assertFalse(a.consentSwitch.isChecked());
        // Tapping the switch itself sets PERSONALIZED directly, with no dialog.
        a.consentSwitch.performClick();
        assertEquals(ConsentStatus.PERSONALIZED, consent.getConsentStatus());
        a.consentLayout.performClick();
        // Tapping the row opens a dialog instead; its negative button sets NON_PERSONALIZED and
        // unchecks the switch.
        SplashActivityTest.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(ConsentStatus.NON_PERSONALIZED, consent.getConsentStatus());
        assertFalse(a.consentSwitch.isChecked());

        a.privacyText.performClick();
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>We keep nothing.</p>"));

        a.aboutText.performClick();
        assertEquals(AboutActivity.class.getName(), next(a).getComponent().getClassName());
        a.rateAppText.performClick();
        assertEquals("market://details?id=" + a.getPackageName(), next(a).getDataString());
        assertEquals(View.GONE, a.moreAppText.getVisibility()); // play_more_apps is empty
        a.manageCategoriesText.performClick();
        Intent i = next(a);
        assertEquals(SelectCategoriesActivity.class.getName(), i.getComponent().getClassName());
        // Manage categories opens SelectCategoriesActivity with the "from" extra "Setting".
        assertEquals("Setting", i.getStringExtra("from"));
    }

    @Test
    public void signedOutWithoutAdmobHidesManageCategoriesAndConsent() {
        SettingActivity a = start(SettingActivity.class);
        assertEquals(View.GONE, a.manageCategoriesText.getVisibility());
        assertEquals(View.GONE, a.consentLayout.getVisibility());
    }

    @Test
    public void themeDialogPreselectsStoredModeCancelsOrSavesAndRestarts() {
        // Stored mode "on" is shown as Dark and preselects the dark radio button.
        new PrefManager(SplashActivityTest.app()).setThemeMode("on");
        SettingActivity a = start(SettingActivity.class);
        assertEquals("Dark", a.themeText.getText().toString());
        a.themeLayout.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        RadioGroup group = d.findViewById(R.id.radioGroup_them);
        assertEquals(R.id.radioButton_dark_them, group.getCheckedRadioButtonId());
        group.check(R.id.radioButton_light_them);
        // Cancel closes the dialog without storing anything, so the mode stays "on" even though
        // Light was checked.
        d.findViewById(R.id.textView_cancel_them).performClick();
        assertFalse(d.isShowing());
        assertEquals("on", new PrefManager(a).getThemeMode());

        a.themeLayout.performClick();
        d = ShadowDialog.getLatestDialog();
        ((RadioGroup) d.findViewById(R.id.radioGroup_them)).check(R.id.radioButton_light_them);
        // OK stores "off", relabels the row and restarts from SplashActivity while finishing this
        // screen.
        d.findViewById(R.id.textView_ok_them).performClick();
        assertEquals("off", new PrefManager(a).getThemeMode());
        assertEquals("Light", a.themeText.getText().toString());
        assertEquals(SplashActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void cacheSizeIsFormattedAndClearingEmptiesTheCache() throws Exception {
        // The size counts nested files: 1024 bytes in img/ plus 512 at the top level make 1536
        // bytes, shown as "1.5 kB".
        File dir = new File(SplashActivityTest.app().getCacheDir(), "img");
        dir.mkdirs();
        Files.write(new File(dir, "a.bin").toPath(), new byte[1024]);
        Files.write(new File(SplashActivityTest.app().getCacheDir(), "b.bin").toPath(), new byte[512]);
        SettingActivity a = start(SettingActivity.class);
        assertEquals("1.5 kB", a.cacheSizeText.getText().toString());

        a.cacheLayout.performClick();
        settle();
        // Clearing removes the subdirectory itself, not only the files inside it.
        assertFalse(dir.exists());
        assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast());
        // After clearing the label reads "0 MB", which differs from formatBytes(0), so this label
        // is not produced by that method.
        assertEquals("0 MB", a.cacheSizeText.getText().toString());

        // formatBytes steps units by 1024 and drops a trailing ".0". For example, 1023 stays in
        // Bytes with a grouping comma, 1572864 is 1.5 × 1048576 and so gives "1.5 MB", and 2L <<
        // 40 is 2 × 2^40 and so gives "2 TB".
        assertEquals("0 Bytes", SettingActivity.formatBytes(0));
        assertEquals("1,023 Bytes", SettingActivity.formatBytes(1023));
        assertEquals("1 kB", SettingActivity.formatBytes(1024));
        assertEquals("1.5 MB", SettingActivity.formatBytes(1572864));
        assertEquals("1 GB", SettingActivity.formatBytes(1L << 30));
        assertEquals("2 TB", SettingActivity.formatBytes(2L << 40));
    }
}
