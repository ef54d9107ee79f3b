/*
 * Runs the startup sequence: applies the saved night mode, waits half a second, then branches on
 * whether this is the first launch. A first launch fetches app details from the server,
 * initializes the loaded configuration and opens the login screen, marking first-open as done.
 * Later launches either go to the home screen after two more seconds or, with auto-login on and a
 * network available, recheck the saved provider session and log the user in before going on.
 * Errors end in a non-cancelable dialog that offers exit, plus retry for connection and server
 * failures.
 */
package com.dorvaza.allinonenewsapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.firebase.auth.FirebaseAuth;
import com.infelte.radioac.R;
import com.onesignal.OneSignal;
import com.dorvaza.interfaces.AppDetailsListener;
import com.dorvaza.interfaces.LoginListener;
import com.dorvaza.items.UserProfile;
import com.dorvaza.tasks.AppDetailsTask;
import com.dorvaza.tasks.UserLoginTask;
import com.dorvaza.utils.AppConfig;
import com.dorvaza.utils.AppConfigLoader;
import com.dorvaza.utils.AppHelper;
import com.dorvaza.utils.PrefManager;

public class SplashActivity extends AppCompatActivity {

    AppConfigLoader appConfig;
    PrefManager prefs;
    ProgressBar loginProgress;
    AppHelper helper;

    /**
     * Sends a user_login request with the saved email, password and provider id. The listener sets
     * AppConfig.user and isLogged only when both success and login_success are "1". It then tags
     * the OneSignal device with the user id, which is empty when login was refused, and opens the
     * home screen. A failed request falls back to goToLoginOrMain.
     */
    private void loginUser(final String loginType, final String authId) {

        LoginListener userLoginListener = new LoginListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String success, String login_success, String message, String user_id, String name, String email, String user_image, Boolean isReporter) {
                if (success.equals("1")) {

                    String userId;
                    if (login_success.equals("1")) {
                        // The email comes from preferences, not from the server reply.
                        AppConfig.user = new UserProfile(user_id, name, prefs.getEmail(), "", user_image, "", loginType, isReporter);
                        prefs.setUserImage(user_image);
                        AppConfig.isLogged = true;
                        userId = user_id;
                    } else
                        userId = "";

                    OneSignal.sendTag("user_id", userId);
                    goToHomeScreen();
                } else
                    goToLoginOrMain();
            }
        };

        UserLoginTask userLoginTask = new UserLoginTask(userLoginListener, helper.getAPIRequest("user_login",
                0, "", "", "", loginType, "", "", prefs.getEmail(), prefs.getPassword(), "", "",
                authId, "", null, null));
        userLoginTask.execute();
    }

    /**
     * Retry is offered only when the title matches the no-internet or server-error string, and it
     * reruns loadAppDetails; every dialog has an exit button that finishes the activity.
     */
    private void showErrorDialog(String errTitle, String error) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        alert.setTitle(errTitle);
        alert.setMessage(error);
        alert.setCancelable(false);

        if (errTitle.equals(getString(R.string.err_internet_not_conn)) || errTitle.equals(getString(R.string.server_error))) {
            alert.setPositiveButton(getString(R.string.try_again),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            loadAppDetails();
                        }
                    });
        }

        alert.setNegativeButton(getString(R.string.exit),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        alert.show();
    }

    private void loadAppDetails() {

        if (helper.isNetworkAvailable()) {

            AppDetailsListener appDetailsListener = new AppDetailsListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResult(String success, String status, String message) {

                    if (success.equals("1")) {

                        // Status -2 shows the server's message through the helper and goes no
                        // further; -1 shows an unauthorized-access error; any other status
                        // continues.
                        if (status.equals("-1") || status.equals("-2")) {

                            if (status.equals("-2")) {
                                helper.showMessageDialog(message);
                            } else
                                showErrorDialog(getString(R.string.error_unauth_access), message);
                        } else {
                            appConfig.init();
                            goToLoginOrMain();
                        }

                    } else
                        showErrorDialog(getString(R.string.server_error), getString(R.string.server_error));
                }
            };

            AppDetailsTask appDetailsTask = new AppDetailsTask(this, appDetailsListener, helper.getAPIRequest("get_app_details",
                    0, "", "", "", "", "", "", "", "", "", "",
                    "", "", null, null));
            appDetailsTask.execute();

        } else
            showErrorDialog(getString(R.string.err_internet_not_conn), getString(R.string.err_connect_net_try));
    }

    /**
     * On first launch the flag is cleared before opening LoginActivity, so any later call, such as
     * after a failed auto-login, goes to MainActivity instead.
     */
    private void goToLoginOrMain() {
        Intent i;
        if (prefs.isFirstOpen()) {
            prefs.setIsFirstOpen(false);
            i = new Intent(SplashActivity.this, LoginActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("from", "");
        } else
            i = new Intent(SplashActivity.this, MainActivity.class);

        startActivity(i);
        finish();


    }

    /**
     * The target follows AppConfig.pushType: "news" opens NewsDetailsActivity, "category" opens
     * NewsByCatActivity, and anything else opens MainActivity; the splash screen then finishes.
     */
    private void goToHomeScreen() {

        Intent intent;
        if (AppConfig.pushType.equals("news")) {
            intent = new Intent(SplashActivity.this, NewsDetailsActivity.class);
            intent.putExtra("isuser", false);
        } else if (AppConfig.pushType.equals("category")) {
            intent = new Intent(SplashActivity.this, NewsByCatActivity.class);
        } else {
            intent = new Intent(SplashActivity.this, MainActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void hideSystemUi() {
        View decorView = getWindow().getDecorView();
        // Hides the status bar while the splash is shown.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        hideSystemUi();

        prefs = new PrefManager(this);
        helper = new AppHelper(this);
        appConfig = new AppConfigLoader(this);

        // Applied here, before any later screen is created, so the app starts in the saved mode,
        // including after SettingActivity restarts it; an unknown value matches no case and
        // changes nothing.
        switch (prefs.getThemeMode()) {
            case "off":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case "on":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case "system":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
        }

        loginProgress = findViewById(R.id.progressbar_login);

        // Startup logic runs after a 500 ms delay, leaving the splash layout on screen first.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                if (!prefs.isFirstOpen()) {
                    if (!prefs.isAutoLogin()) {
                        // Without auto-login the splash stays another two seconds before the home
                        // screen.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                goToHomeScreen();
                            }
                        }, 2000);
                    } else {
                        if (helper.isNetworkAvailable()) {

                            // A Facebook or Google login is retried only while that provider still
                            // holds a session; without one, auto-login is switched off so later
                            // launches skip this check.
                            if (prefs.getLoginType().equals("facebook")) {
                                if (com.facebook.AccessToken.getCurrentAccessToken() != null)
                                    loginUser("facebook", prefs.getAuthId());
                                else {
                                    prefs.setAutoLogin(false);
                                    goToHomeScreen();
                                }
                            } else if (prefs.getLoginType().equals("google")) {
                                if (FirebaseAuth.getInstance().getCurrentUser() != null)
                                    loginUser("google", prefs.getAuthId());
                                else {
                                    prefs.setAutoLogin(false);
                                    goToHomeScreen();
                                }
                            } else
                                loginUser("normal", "");

                        } else
                            goToHomeScreen();
                    }
                } else
                    loadAppDetails();

            }
        }, 500);
    }
}
