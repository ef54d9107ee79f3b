/*
 * Shows the about screen: app name, logo, version, contact cards and an HTML description, all
 * taken from AppConfig.itemAbout. onCreate binds the views, then either fetches fresh details from
 * the server when a network is available, or falls back to the copy DBHelper has stored. After a
 * successful fetch, loadSettings copies the shared itemAbout values into fields, populateViews
 * renders them, and dbHelper.saveAbout persists them. loadSettings must run before populateViews,
 * because populateViews reads only the fields that loadSettings fills.
 */
package com.dorvaza.allinonenewsapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.infelte.radioac.R;
import com.squareup.picasso.Picasso;
import com.dorvaza.interfaces.AppDetailsListener;
import com.dorvaza.tasks.AppDetailsTask;
import com.dorvaza.utils.AppConfig;
import com.dorvaza.utils.AppHelper;
import com.dorvaza.utils.DBHelper;

public class AboutActivity extends AppCompatActivity {

    private TextView appNameView, emailView, websiteView, companyView, contactView, versionView;
    private ImageView logoView;
    private CardView emailCard, websiteCard, companyCard, contactCard;
    private AppHelper helper;
    private ProgressDialog progressDialog;
    private WebView webView;
    private String appName, logoUrl, description, appVersion, companyName,
            contactInfo, email, website;
    private DBHelper dbHelper;

    /**
     * Copies every about value out of the shared AppConfig.itemAbout into this activity's fields.
     * It assumes itemAbout was already filled, either by the fetch task or by dbHelper.loadAbout.
     */
    private void loadSettings() {
        appName = AppConfig.itemAbout.getAppName();
        logoUrl = AppConfig.itemAbout.getAppLogo();
        description = AppConfig.itemAbout.getAppDescription();
        appVersion = AppConfig.itemAbout.getAppVersion();
        companyName = AppConfig.itemAbout.getCompany();
        contactInfo = AppConfig.itemAbout.getContact();
        email = AppConfig.itemAbout.getEmail();
        website = AppConfig.itemAbout.getWebsite();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump sends every view this activity inflates through
        // that library's interceptors.
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Sends a "get_app_details" request carrying the current user's id. The progress dialog opens
     * in onStart and closes in onResult, whatever the outcome.
     */
    public void fetchAppDetails() {

        new AppDetailsTask(this, new AppDetailsListener() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onResult(String result, String success,
                                       String message) {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // A result of "1" means the response arrived and was parsed. A success value of
                // "-1" marks unauthorised access and shows the server's message instead. Any other
                // result leaves the views untouched and shows nothing.
                if (result.equals("1")) {
                    if (!success.equals("-1")) {
                        loadSettings();
                        populateViews();
                        // Values are persisted only after an authorised, successful fetch has been
                        // rendered.
                        dbHelper.saveAbout();
                    } else {
                        helper.showErrorDialog(getString(R.string.error_unauth_access), message);
                    }
                }
            }
        }, helper.getAPIRequest("get_app_details", 0, "", "", "", "",
                "", "", "", "", "", "", AppConfig.user.getId(), "", null, null)).execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        dbHelper = new DBHelper(this);
        helper = new AppHelper(this);
        helper.setStatusColor(getWindow());

        Toolbar toolbar = findViewById(R.id.toolbar_about);
        toolbar.setTitle(getString(R.string.about));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Because the dialog is not cancelable, the user waits until onResult dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        webView = findViewById(R.id.webView);
        // populateViews loads the description HTML into this WebView.
        webView.getSettings().setJavaScriptEnabled(true);

        appNameView = findViewById(R.id.textView_about_appname);
        emailView = findViewById(R.id.textView_about_email);
        websiteView = findViewById(R.id.textView_about_site);
        companyView = findViewById(R.id.textView_about_company);
        contactView = findViewById(R.id.textView_about_contact);
        versionView = findViewById(R.id.textView_about_appversion);

        logoView = findViewById(R.id.imageView_about_logo);
        appNameView.setTypeface(helper.getTypeface());

        // populateViews only ever sets these cards VISIBLE and never hides them, so their starting
        // visibility comes from the layout.
        emailCard = findViewById(R.id.ll_email);
        websiteCard = findViewById(R.id.ll_website);
        contactCard = findViewById(R.id.ll_contact);
        companyCard = findViewById(R.id.ll_company);

        dbHelper.loadAbout();
        // When online, the server copy is used. When offline, the stored copy is shown only if
        // loadAbout reports success; otherwise the views stay unpopulated.
        if (helper.isNetworkAvailable()) {
            fetchAppDetails();
        } else if (dbHelper.loadAbout()) {
            loadSettings();
            populateViews();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow behaves like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each optional value is trimmed, and its card is shown only when something remains, so a
     * value of " " keeps the card as it was. The fields must be non-null, because trim is called
     * on each one.
     */
    public void populateViews() {
        appNameView.setText(appName);

        if (!email.trim().isEmpty()) {
            emailCard.setVisibility(View.VISIBLE);
            emailView.setText(email);
        }

        if (!website.trim().isEmpty()) {
            websiteCard.setVisibility(View.VISIBLE);
            websiteView.setText(website);
        }

        if (!companyName.trim().isEmpty()) {
            companyCard.setVisibility(View.VISIBLE);
            companyView.setText(companyName);
        }

        if (!contactInfo.trim().isEmpty()) {
            contactCard.setVisibility(View.VISIBLE);
            contactView.setText(contactInfo);
        }

        if (!appVersion.trim().isEmpty()) {
            versionView.setText(appVersion);
        }

        // A blank logo URL removes the image view from the layout. Otherwise Picasso loads the
        // image asynchronously into logoView.
        if (!logoUrl.trim().isEmpty()) {
            Picasso.get()
                    .load(logoUrl)
                    .into(logoView);
        } else {
            logoView.setVisibility(View.GONE);
        }

        // Text is white in dark mode and black otherwise. It is applied with !important so that it
        // overrides colours inside the description markup.
        String colour = helper.isDarkMode() ? "#fff" : "#000";

        String content = helper.isDarkMode() ? "<html><head><style> body{color:" + colour + " !important;text-align:left}</style></head><body>" +
                description + "</body></html>" :
                "<html><head><style> body{color:" + colour + " !important;text-align:left}</style></head><body>" +
                        description + "</body></html>";

        // A transparent background lets the activity's own background show behind the description.
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Below API 21 plain loadData is used, with '#' escaped so that the colour is not taken as
        // a fragment; from API 21 on, loadDataWithBaseURL is used with a placeholder base URL.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            webView.loadData(content.replace("#", "%23"), "text/html",
                    "utf-8");

        } else {

            webView.loadDataWithBaseURL("blarg://ignored", content,
                    "text/html", "utf-8", "");
        }

    }

}
