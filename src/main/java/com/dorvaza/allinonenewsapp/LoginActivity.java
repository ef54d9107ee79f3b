/*
 * Signs a user in with email and password and then moves on. The login button runs validateInputs
 * and sends a "user_login" request through UserLoginTask only if every field passes and a network
 * is present. The task's listener shows a non-cancelable progress dialog. On an accepted answer it
 * fills AppConfig.user and AppConfig.isLogged, stores the credentials in PrefManager with
 * auto-login on, tags the OneSignal device with the user id and calls goNext. goNext and the skip
 * link both branch on the "from" extra, which onCreate reads before any listener is attached.
 */
package com.dorvaza.allinonenewsapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.infelte.radioac.R;
import com.onesignal.OneSignal;
import com.dorvaza.interfaces.LoginListener;
import com.dorvaza.items.UserProfile;
import com.dorvaza.tasks.UserLoginTask;
import com.dorvaza.utils.AppConfig;
import com.dorvaza.utils.AppHelper;
import com.dorvaza.utils.PrefManager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Sign-in screen with email and password ("normal" login). "from" "app" closes it after sign-in,
 * back to the screen that needed a user; "from" "" (first run) goes on to the category choice or
 * home, and only there a skip entry goes on without signing in.
 */
public class LoginActivity extends AppCompatActivity {

    EditText emailInput, passwordInput;
    Button loginButton;
    TextView registerLink, skipLink;
    PrefManager prefs;
    ProgressDialog progressDialog;
    AppHelper helper;
    /**
     * Read once in onCreate. goNext compares it with "app", and onCreate compares it with "" to
     * decide whether to show the skip link.
     */
    String from;

    private boolean isValidEmail(String email) {
        return email.contains("@") && !email.contains(" ");
    }

    /**
     * Checks stop at the first failing field, which shows the error and takes focus.
     */
    private Boolean validateInputs() {
        if (emailInput.getText().toString().trim().isEmpty()) {
            emailInput.setError(getString(R.string.enter_email));
            emailInput.requestFocus();
            return false;
        } else if (!isValidEmail(emailInput.getText().toString())) {
            emailInput.setError(getString(R.string.error_invalid_email));
            emailInput.requestFocus();
            return false;
        }
        // The password is not trimmed, so a value of spaces alone counts as filled in.
        if (passwordInput.getText().toString().isEmpty()) {
            passwordInput.setError(getString(R.string.enter_password));
            passwordInput.requestFocus();
            return false;
        }
        return true;
    }

    private void loginUser() {

        if (helper.isNetworkAvailable()) {

            // Read once at send time and captured for the listener, so what is saved to
            // PrefManager is exactly what went to the server.
            final String email = emailInput.getText().toString();
            final String password = passwordInput.getText().toString();

            new UserLoginTask(new LoginListener() {
                @Override
                public void onStart() {
                    // The dialog was made non-cancelable in onCreate, so it blocks another tap on
                    // login until the result arrives.
                    progressDialog.show();
                }

                @Override
                public void onResult(String success, String login_success, String message, String user_id, String name, String user_email, String user_image, Boolean isReporter) {
                    progressDialog.dismiss();
                    // success "1" means the server answered; login_success tells whether it
                    // accepted the email and password.
                    if (success.equals("1")) {
                        if (login_success.equals("1")) {
                            // The profile takes the typed email rather than the returned
                            // user_email, with empty strings for the fields the answer does not
                            // carry.
                            AppConfig.user = new UserProfile(user_id, name, email, "", user_image, "", "normal", isReporter);
                            AppConfig.isLogged = true;

                            // SplashActivity signs in again from these on the next launch.
                            prefs.setEmail(email);
                            prefs.setPassword(password);
                            prefs.setLoginType("normal");
                            prefs.setUserImage(user_image);
                            prefs.setAutoLogin(true);

                            // Tags this device in OneSignal with the new user id.
                            OneSignal.sendTag("user_id", user_id);
                            goNext();
                        } else {
                            // The server's own message explains the rejection.
                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(LoginActivity.this, getString(R.string.err_server_no_conn), Toast.LENGTH_SHORT).show();
                    }
                }
            }, helper.getAPIRequest("user_login", 0, "", "", "", "normal", "", "", email,
                    password, "", "", "", "", null, null)).execute();

        } else {
            // No request is sent and the progress dialog does not show.
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * "app" returns to the screen that opened this one; the first-run path goes on to the
     * category choice until it was made, then home.
     */
    private void goNext() {
        if (!from.equals("app")) {
            Intent intent;
            if (!prefs.isCategoriesChecked()) {
                intent = new Intent(LoginActivity.this, SelectCategoriesActivity.class);
                // Passes on the same first-run marker this screen received.
                intent.putExtra("from", "");
            } else {
                intent = new Intent(LoginActivity.this, MainActivity.class);
            }
            startActivity(intent);
        }
        // Finishing in every branch keeps the login screen off the back stack, so back from the
        // next screen does not return here.
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to this
        // screen's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        prefs = new PrefManager(this);
        helper = new AppHelper(this);
        helper.setStatusColor(getWindow());

        // Every caller passes "from" ("" or "app").
        from = getIntent().getStringExtra("from");

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.login_signing_in));
        progressDialog.setCancelable(false);

        emailInput = findViewById(R.id.et_login_email);
        passwordInput = findViewById(R.id.et_login_password);
        loginButton = findViewById(R.id.button_login);
        registerLink = findViewById(R.id.tv_login_register);
        skipLink = findViewById(R.id.tv_login_skip);

        // Rounded background in the primary colour, built by AppHelper.
        loginButton.setBackground(helper.createRoundedDrawable(getResources().getColor(R.color.primary)));

        TextView title = findViewById(R.id.tv_login_title);
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        registerLink.setTypeface(registerLink.getTypeface(), Typeface.BOLD);
        loginButton.setTypeface(loginButton.getTypeface(), Typeface.BOLD);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed check leaves the error on the field and sends nothing.
                if (validateInputs()) {
                    loginUser();
                }
            }
        });

        registerLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens registration on top without finishing, so back returns to this screen.
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });

        // Skipping is offered only on the first-run path.
        if (from.equals("")) {
            skipLink.setVisibility(View.VISIBLE);
            skipLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goNext();
                }
            });
        }
    }
}
