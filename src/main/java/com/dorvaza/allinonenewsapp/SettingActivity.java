/*
 * Builds the settings screen: onCreate loads saved preferences into the theme label, the
 * notification switch, the consent switch and the cache size, then wires each row to its action.
 * Switch changes are written straight to the push subscription, the stored preferences or the ad
 * consent status. The theme choice instead goes through a dialog that saves the mode and restarts
 * the app from SplashActivity, which applies the new night mode. Cache size is summed recursively
 * over the internal and external cache folders and cleared on a background task. The selectedTheme
 * field is shared between onCreate, which seeds it, and the theme dialog, which edits and saves
 * it.
 */
package com.dorvaza.allinonenewsapp;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.infelte.radioac.R;
import com.onesignal.OneSignal;
import com.dorvaza.interfaces.ConsentListener;
import com.dorvaza.utils.AppConfig;
import com.dorvaza.utils.AppHelper;
import com.dorvaza.utils.ConsentManager;
import com.dorvaza.utils.PrefManager;

import java.io.File;
import java.text.DecimalFormat;

public class SettingActivity extends AppCompatActivity {

    PrefManager prefs;
    /**
     * Replaced in onCreate with the saved preference before it is ever read, so the true default
     * is never used.
     */
    Boolean notificationsEnabled = true;
    TextView themeText;
    TextView manageCategoriesText;
    TextView cacheSizeText;
    TextView aboutText;
    TextView privacyText;
    TextView rateAppText;
    TextView moreAppText;
    SwitchCompat notificationSwitch;
    SwitchCompat consentSwitch;
    LinearLayout cacheLayout;
    LinearLayout adViewLayout;
    LinearLayout consentLayout;
    ConstraintLayout themeLayout;
    Toolbar toolbar;
    ProgressDialog cacheProgressDialog;
    View settingsView;
    View consentView;
    View moreAppView;
    ImageView themeIcon;
    AppHelper helper;
    ConsentManager consentManager;
    Boolean initialized = false;
    /**
     * Theme mode being edited in the dialog, one of "off", "on" or "system".
     */
    String selectedTheme = "";

    /**
     * Picks the unit from the base-1024 logarithm, truncated to an int, and prints the scaled
     * value with at most one decimal. Example: 1536 bytes gives log10(1536)/log10(1024) ≈ 1.06, so
     * digits is 1 and the result is 1536/1024 = "1.5 kB"; 1023 bytes gives digits 0 and "1,023
     * Bytes".
     */
    public static String formatBytes(long bytes) {
        // Zero and negative sizes are answered here, since log10 of them is negative infinity or
        // NaN.
        if (bytes <= 0) return "0 Bytes";
        String[] units = new String[]{"Bytes", "kB", "MB", "GB", "TB"};
        int digits = (int) (Math.log10(bytes) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(bytes / Math.pow(1024, digits)) + " " + units[digits];
    }

    /**
     * Shows a modal theme picker preselected with the current mode; OK saves selectedTheme and
     * relaunches the app, Cancel only closes the dialog.
     */
    private void showThemeDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_theme);

        // The isRTL string resource switches the dialog to right-to-left layout.
        if (getString(R.string.isRTL).equals("true"))
            dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        RadioGroup themeRadio = dialog.findViewById(R.id.radioGroup_them);
        MaterialButton okButton = dialog.findViewById(R.id.textView_ok_them);
        MaterialButton cancelButton = dialog.findViewById(R.id.textView_cancel_them);

        // Radio children are matched by position: index 0 is system, 1 is light ("off") and 2 is
        // dark ("on"); an unrecognised mode leaves nothing checked.
        switch (helper.getThemeMode()) {
            case "off":
                themeRadio.check(themeRadio.getChildAt(1).getId());
                break;
            case "on":
                themeRadio.check(themeRadio.getChildAt(2).getId());
                break;
            case "system":
                themeRadio.check(themeRadio.getChildAt(0).getId());
                break;
        }

        themeRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @SuppressLint("ResourceType")
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                MaterialRadioButton rb = group.findViewById(checkedId);
                // A cleared group reports -1, which is skipped so selectedTheme keeps its last
                // value.
                if (null != rb && checkedId > -1) {
                    switch (checkedId) {
                        case R.id.radioButton_light_them:
                            selectedTheme = "off";
                            break;
                        case R.id.radioButton_dark_them:
                            selectedTheme = "on";
                            break;
                        case R.id.radioButton_system_them:
                            selectedTheme = "system";
                            break;
                    }
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // SplashActivity reads this saved mode at startup and maps it onto the AppCompat
                // night mode.
                prefs.setThemeMode(selectedTheme);

                switch (selectedTheme) {
                    case "off":
                        themeText.setText(getResources().getString(R.string.light));
                        break;
                    case "on":
                        themeText.setText(getResources().getString(R.string.dark));
                        break;
                    case "system":
                        themeText.setText(getResources().getString(R.string.system_default));
                        break;
                }

                dialog.dismiss();
                // Restarting through SplashActivity and finishing this task's activities makes the
                // whole UI rebuild under the new theme, not just this screen.
                startActivity(new Intent(SettingActivity.this, SplashActivity.class));
                finishAffinity();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Only a PERSONALIZED status checks the switch; NON_PERSONALIZED and any other status leave it
     * off.
     */
    private void updateConsentSwitch() {
        consentSwitch.setChecked(ConsentInformation.getInstance(this).getConsentStatus()
                == ConsentStatus.PERSONALIZED);
    }

    /**
     * Adds the internal and external cache folders; getDirectorySize counts a null external folder
     * as zero bytes.
     */
    private void updateCacheSize() {
        long cacheSize = 0;
        cacheSize += getDirectorySize(getCacheDir());
        cacheSize += getDirectorySize(getExternalCacheDir());
        cacheSizeText.setText(formatBytes(cacheSize));
    }

    /**
     * Walks the tree depth first, adding file lengths and recursing into subfolders, so the result
     * is the total size of every regular file below dir; entries that are neither files nor
     * folders add nothing.
     */
    public long getDirectorySize(File dir) {
        long size = 0;
        // A missing or unreadable directory has no files to count
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return size;
        for (File file : files) {
            if (file != null && file.isDirectory()) {
                size += getDirectorySize(file);
            } else if (file != null && file.isFile()) {
                size += file.length();
            }
        }
        return size;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(base));
    }

    /**
     * Shows the privacy text from AppConfig.itemAbout as HTML in a WebView dialog; if itemAbout is
     * null the dialog opens with an empty page.
     */
    public void showPrivacyPolicy() {
        Dialog dialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog = new Dialog(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            dialog = new Dialog(this);
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_privacy);

        WebView webView = dialog.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);

        if (AppConfig.itemAbout != null) {
            // The inline style forces black, left-aligned body text whatever the dialog theme.
            String htmltext = "<html><head>"
                    + "<style> "
                    + "body{color: #000 !important;"
                    + "text-align:left"
                    + "}"
                    + "</style></head>"
                    + "<body>"
                    + AppConfig.itemAbout.getPrivacy()
                    + "</body></html>";

            // Below Lollipop plain loadData is used; newer versions load the same HTML with a base
            // URL and an empty history URL.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                webView.loadData(htmltext, "text/html;charset=UTF-8", "utf-8");
            } else {
                webView.loadDataWithBaseURL("blarg://ignored", htmltext, "text/html;charset=UTF-8", "utf-8", "");
            }
        }

        dialog.show();
        // Width is set to match the screen once the dialog is showing.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        prefs = new PrefManager(this);
        helper = new AppHelper(this);
        helper.setStatusColor(getWindow());

        cacheProgressDialog = new ProgressDialog(this);
        cacheProgressDialog.setMessage(getString(R.string.clearing_cache));
        // update selectedTheme on activity creation
        notificationsEnabled = prefs.isNotificationOn();
        // Seeding selectedTheme here means pressing OK in the theme dialog without picking
        // anything saves the current mode rather than an empty string.
        selectedTheme = helper.getThemeMode();

        toolbar = findViewById(R.id.toolbar_setting);
        toolbar.setTitle(getString(R.string.settings));
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // When the consent manager reports a change, the listener re-syncs the consent switch with
        // the stored status.
        consentManager = new ConsentManager(this, new ConsentListener() {
            @Override
            public void onConsentChanged() {
                updateConsentSwitch();
            }
        });

        themeLayout = findViewById(R.id.ll_theme);
        cacheLayout = findViewById(R.id.ll_cache);
        consentLayout = findViewById(R.id.ll_consent);
        notificationSwitch = findViewById(R.id.switch_noti);
        consentSwitch = findViewById(R.id.switch_consent);
        themeText = findViewById(R.id.tv_theme);
        cacheSizeText = findViewById(R.id.tv_cachesize);
        manageCategoriesText = findViewById(R.id.textView_manage_cat);
        aboutText = findViewById(R.id.textView_about);
        privacyText = findViewById(R.id.textView_privacy);
        rateAppText = findViewById(R.id.tv_rateapp);
        moreAppText = findViewById(R.id.tv_moreapp);
        adViewLayout = findViewById(R.id.ll_adView_settings);
        settingsView = findViewById(R.id.view_settings);
        consentView = findViewById(R.id.view_consent);
        moreAppView = findViewById(R.id.view_moreapp);
        themeIcon = findViewById(R.id.iv_theme);

        // Setup Ads
        helper.showBannerAd(adViewLayout);

        // Without a more-apps link the row has nothing to open, so the row and its divider are
        // removed.
        if (getString(R.string.play_more_apps).equals("")) {
            moreAppView.setVisibility(View.GONE);
            moreAppText.setVisibility(View.GONE);
        }
        // Update cache size text
        updateCacheSize();

        // Only show consentLayout if consent is needed
        if (consentManager.isConsentNeeded()) {
            updateConsentSwitch();
        } else {
            consentLayout.setVisibility(View.GONE);
            consentView.setVisibility(View.GONE);
        }

        // Set the notification switch from its saved state
        if (notificationsEnabled)
            notificationSwitch.setChecked(true);
        else
            notificationSwitch.setChecked(false);

        // update theme icon depending on theme mode
        if (helper.isDarkMode()) {
            themeIcon.setImageResource(R.drawable.mode_dark);
        } else {
            themeIcon.setImageResource(R.drawable.mode_icon);
        }

        // Uses the same "off"/"on"/"system" mapping to labels as the theme dialog.
        switch (helper.getThemeMode()) {
            case "off":
                themeText.setText(getString(R.string.light));
                break;
            case "on":
                themeText.setText(getString(R.string.dark));
                break;
            case "system":
                themeText.setText(getString(R.string.system_default));
                break;
        }

        // Listeners are attached only after the switches get their initial state, so loading saved
        // values does not echo back into OneSignal or the consent store.
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The subscription and the saved preference change together, so the switch shows
                // the same state on the next visit.
                OneSignal.setSubscription(isChecked);
                prefs.setNotification(isChecked);
            }
        });

        consentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked stores personalized ads; unchecked stores non-personalized.
                ConsentInformation.getInstance(SettingActivity.this).setConsentStatus(isChecked ?
                        ConsentStatus.PERSONALIZED : ConsentStatus.NON_PERSONALIZED);
            }
        });

        rateAppText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appPackageName = getPackageName();
                try {
                    // The market: URI opens the store app; when no app handles it,
                    // ActivityNotFoundException falls back to the same listing on the web.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        moreAppText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_more_apps))));
            }
        });

        aboutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });

        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivacyPolicy();
            }
        });

        manageCategoriesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent homeIntent = new Intent(SettingActivity.this, SelectCategoriesActivity.class);
                // The "from" extra marks this launch as coming from settings.
                homeIntent.putExtra("from", getString(R.string.setting));
                startActivity(homeIntent);
            }
        });

        consentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                consentManager.showConsentForm();
            }
        });

        themeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showThemeDialog();
            }
        });

        // Category management is made visible here only for a logged-in user; otherwise the
        // layout's own visibility stays.
        if (AppConfig.isLogged) {
            settingsView.setVisibility(View.VISIBLE);
            manageCategoriesText.setVisibility(View.VISIBLE);
        }

        cacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion runs off the main thread; onPreExecute shows the progress dialog first,
                // and onPostExecute, back on the main thread, dismisses it and resets the size
                // label.
                new AsyncTask<String, String, String>() {
                    @Override
                    protected String doInBackground(String... strings) {
                        // deleteQuietly swallows failures and accepts a null folder, so a missing
                        // external cache does not stop the clearing.
                        org.apache.commons.io.FileUtils.deleteQuietly(getCacheDir());
                        org.apache.commons.io.FileUtils.deleteQuietly(getExternalCacheDir());
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String aVoid) {

                        cacheProgressDialog.dismiss();
                        Toast.makeText(
                                SettingActivity.this,
                                getString(R.string.cache_cleared),
                                Toast.LENGTH_SHORT).show();

                        cacheSizeText.setText("0 MB");
                        super.onPostExecute(aVoid);
                    }

                    @Override
                    protected void onPreExecute() {
                        cacheProgressDialog.show();
                        super.onPreExecute();
                    }
                }.execute();
            }
        });
        initialized = true;
    }

    // Handle toolbar back icon click
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and behaves like the back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
