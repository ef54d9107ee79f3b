/*
 * Collects name, email, password with confirmation, phone and an optional profile picture, checks
 * them locally, and sends them as a "user_register" request through RegisterTask. Tapping the
 * round image asks for storage permission and then opens a system chooser; the chosen image's path
 * is kept in imagePath and its bitmap is shown as a preview. The register button runs
 * validateInputs and calls registerUser only if every check passes, and registerUser reads the
 * fields again when it builds the request. A server success opens LoginActivity and closes this
 * screen; other outcomes leave the form in place with a message or field error.
 */
package com.dorvaza.allinonenewsapp;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.infelte.radioac.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.dorvaza.interfaces.RegisterListener;
import com.dorvaza.tasks.RegisterTask;
import com.dorvaza.utils.AppHelper;
import com.dorvaza.utils.PrefManager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.IOException;

public class RegisterActivity extends AppCompatActivity {

    EditText nameInput, emailInput, passwordInput, confirmPasswordInput, phoneInput;
    Button registerButton;
    TextView signInLink;
    PrefManager prefs;
    ProgressDialog progressDialog;
    AppHelper helper;
    RoundedImageView profileImage;
    Bitmap bitmap;
    /**
     * Empty until an image is picked; registerUser treats the empty string as "no picture" and
     * passes a null file to the request.
     */
    String imagePath = "";
    /**
     * Passed to the chooser and matched in onActivityResult so that only the picker's result is
     * handled there.
     */
    private int imageRequestCode = 1;

    private boolean isValidEmail(String email) {
        return email.contains("@") && !email.contains(" ");
    }

    /**
     * Checks fields top to bottom and stops at the first failure, setting the error on that field
     * and focusing it, so only one error shows at a time. Name, email and phone are trimmed before
     * the emptiness test, while passwords are not: "   " counts as non-empty and then fails the
     * trailing-space check.
     */
    private Boolean validateInputs() {
        if (nameInput.getText().toString().trim().isEmpty()) {
            nameInput.setError(getResources().getString(R.string.enter_name));
            nameInput.requestFocus();
            return false;
        }
        if (emailInput.getText().toString().trim().isEmpty()) {
            emailInput.setError(getResources().getString(R.string.enter_email));
            emailInput.requestFocus();
            return false;
        } else if (!isValidEmail(emailInput.getText().toString())) {
            emailInput.setError(getString(R.string.error_invalid_email));
            emailInput.requestFocus();
            return false;
        }
        if (passwordInput.getText().toString().isEmpty()) {
            passwordInput.setError(getResources().getString(R.string.enter_password));
            passwordInput.requestFocus();
            return false;
        } else if (passwordInput.getText().toString().endsWith(" ")) {
            passwordInput.setError(getResources().getString(R.string.pass_end_space));
            passwordInput.requestFocus();
            return false;
        } else if (confirmPasswordInput.getText().toString().isEmpty()) {
            confirmPasswordInput.setError(getResources().getString(R.string.enter_cpassword));
            confirmPasswordInput.requestFocus();
            return false;
        } else if (!passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
            confirmPasswordInput.setError(getResources().getString(R.string.pass_nomatch));
            confirmPasswordInput.requestFocus();
            return false;
        }
        if (phoneInput.getText().toString().trim().isEmpty()) {
            phoneInput.setError(getResources().getString(R.string.enter_phone));
            phoneInput.requestFocus();
            return false;
        }
        return true;
    }

    private void registerUser() {

        // With no network the request is never built and only a toast is shown.
        if (helper.isNetworkAvailable()) {

            File img = null;
            if (!imagePath.equals("")) {
                img = new File(imagePath);
            }

            // onStart shows the dialog and onResult dismisses it before any branch, so each result
            // makes the form usable again.
            new RegisterTask(new RegisterListener() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onResult(String verify_status, String status, String message, String role, String user_id, String profile_image, String name, String email, String phone, Boolean isReporter) {
                    progressDialog.dismiss();
                    // A verify_status other than "1" is treated as a failed exchange and shows the
                    // generic server message instead of the server's own text.
                    if (verify_status.equals("1")) {
                        Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();

                        if (status.equals("1")) {

                            Intent loginIntent = new Intent(RegisterActivity.this, LoginActivity.class);
                            // CLEAR_TOP removes the activities above an existing LoginActivity in
                            // the task, if one is there; the empty "from" extra is passed along.
                            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            loginIntent.putExtra("from", "");
                            startActivity(loginIntent);
                            finish();
                        } else {
                            // Any other status puts the server message on the email field as its
                            // error.
                            emailInput.setError(message);
                            emailInput.requestFocus();
                        }
                    } else {
                        Toast.makeText(RegisterActivity.this, getString(R.string.err_server_no_conn), Toast.LENGTH_SHORT).show();
                    }
                }
            }, helper.getAPIRequest("user_register", 0, "", "", "", "", "", "", emailInput.getText().toString(),
                    passwordInput.getText().toString(), nameInput.getText().toString(), phoneInput.getText().toString(), "", "", img, null)).execute();

        } else {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this screen.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void openImagePicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_image)), imageRequestCode);
    }

    /**
     * Returns true when write access is already granted or the device is below API 23, where
     * permissions are granted at install. On API 23 and up without the grant it shows the request
     * with code 102 and returns false, so this tap does not open the picker.
     */
    public Boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
                return false;
            }
            return true;
        }
        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without a Uri are ignored, so imagePath and the preview keep
        // their earlier values.
        if (requestCode == imageRequestCode && resultCode == RESULT_OK
                && data != null && data.getData() != null) {
            Uri filePath = data.getData();
            // The path is stored before decoding, so if decoding throws, the path is still sent
            // with the registration even though the preview did not change.
            imagePath = helper.getPathFromUri(filePath);
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                profileImage.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        prefs = new PrefManager(this);
        helper = new AppHelper(this);
        helper.setStatusColor(getWindow());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.registering));
        // Not cancelable, so back or an outside touch cannot close it while a request runs; only
        // onResult dismisses it.
        progressDialog.setCancelable(false);

        signInLink = findViewById(R.id.tv_regis_signin);
        registerButton = findViewById(R.id.button_register);
        nameInput = findViewById(R.id.et_regis_name);
        emailInput = findViewById(R.id.et_regis_email);
        passwordInput = findViewById(R.id.et_regis_password);
        confirmPasswordInput = findViewById(R.id.et_regis_cpassword);
        phoneInput = findViewById(R.id.et_regis_phone);
        profileImage = findViewById(R.id.iv_register);

        registerButton.setBackground(helper.createRoundedDrawable(getResources().getColor(R.color.primary)));

        TextView title = findViewById(R.id.tv);
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        signInLink.setTypeface(signInLink.getTypeface(), Typeface.BOLD);
        registerButton.setTypeface(registerButton.getTypeface(), Typeface.BOLD);

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkStoragePermission()) {
                    openImagePicker();
                }
            }
        });


        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed check leaves focus on the offending field and sends nothing.
                if (validateInputs()) {
                    registerUser();
                }
            }
        });

        signInLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to whichever screen opened this one rather than starting a new
                // sign-in screen.
                finish();
            }
        });
    }
}
