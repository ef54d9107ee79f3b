/*
 * Edit form for the user's name, email, phone, password and profile picture, backed by
 * AppConfig.user. onCreate fills the fields from the cached user and, for facebook or google
 * logins, hides both password rows and locks the email. Tapping the picture checks storage
 * permission, then opens a chooser; the result stores a file path and shows a preview. The update
 * button runs validateForm and then submitProfile, which uploads the fields and the optional
 * image. When the server accepts, it writes the values back locally, sets
 * AppConfig.isProfileUpdated for ProfileActivity's onResume, and posts a sticky
 * ProfileUpdatedEvent.
 */
package com.dorvaza.allinonenewsapp;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.infelte.radioac.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.dorvaza.tasks.ProfileImageTask;
import com.dorvaza.eventbus.EventBusHelper;
import com.dorvaza.interfaces.TaskListener;
import com.dorvaza.items.ProfileUpdatedEvent;
import com.dorvaza.utils.AppConfig;
import com.dorvaza.utils.AppHelper;
import com.dorvaza.utils.PrefManager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.IOException;

public class ProfileEditActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ProgressDialog progressDialog;
    private RoundedImageView profileImage;
    private AppHelper helper;
    private EditText nameEdit, phoneEdit, emailEdit, passwordEdit, confirmPasswordEdit;
    /**
     * An empty path means no new picture was picked, and submitProfile then sends a null file.
     */
    private String imagePath = "";
    private LinearLayout passwordLayout, confirmPasswordLayout;
    private PrefManager prefs;
    /**
     * Sent with the chooser intent and matched again in onActivityResult.
     */
    private int pickImageRequestCode = 1;

    private void pickImage() {
        Intent intent = new Intent();

        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_image)), pickImageRequestCode);
    }

    /**
     * Errors on name, email and confirm are cleared, then checks run in order and stop at the
     * first failure, so only one field gets an error and focus. An empty password passes when the
     * confirm field is also empty. A trailing space is rejected, but a leading one is not checked.
     */
    private Boolean validateForm() {

        nameEdit.setError(null);
        emailEdit.setError(null);
        confirmPasswordEdit.setError(null);

        if (nameEdit.getText().toString().trim().isEmpty()) {
            nameEdit.setError(getString(R.string.cannot_empty));
            nameEdit.requestFocus();
        } else if (emailEdit.getText().toString().trim().isEmpty()) {
            emailEdit.setError(getString(R.string.email_empty));
            emailEdit.requestFocus();
        } else if (passwordEdit.getText().toString().endsWith(" ")) {
            passwordEdit.setError(getString(R.string.pass_end_space));
            passwordEdit.requestFocus();
        } else if (!passwordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {
            confirmPasswordEdit.setError(getString(R.string.pass_nomatch));
            confirmPasswordEdit.requestFocus();
        } else {
            return true;
        }
        return false;
    }

    /**
     * The picture is not stored locally here; only name, email and mobile are copied into
     * AppConfig.user. A non-empty new password turns auto-login off in the saved preferences.
     */
    private void saveLocalProfile() {
        AppConfig.user.setName(nameEdit.getText().toString());
        AppConfig.user.setEmail(emailEdit.getText().toString());
        AppConfig.user.setMobile(phoneEdit.getText().toString());
        if (!passwordEdit.getText().toString().equals("")) {
            prefs.setAutoLogin(false);
        }
    }

    private void submitProfile() {
        if (helper.isNetworkAvailable()) {
            File file;
            if (imagePath.equals("")) {
                file = null;
            } else {
                file = new File(imagePath);
            }
            ProfileImageTask pt = new ProfileImageTask(new TaskListener() {

                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onEnd(String success, String status, String msg) {

                    // The dialog is dismissed before any result handling, so it closes on every
                    // outcome.
                    progressDialog.dismiss();

                    if (success.equals("1")) {
                        // status "1" means the update was accepted; any other value is shown as
                        // an error on the email field. The message is toasted either way.
                        if (status.equals("1")) {
                            saveLocalProfile();
                            AppConfig.isProfileUpdated = true;
                            // A sticky post keeps the event for subscribers that register after it
                            // is sent.
                            EventBusHelper.getBus().postSticky(new ProfileUpdatedEvent(getString(R.string.profile), null, 0));
                        } else {
                            emailEdit.setError(msg);
                            emailEdit.requestFocus();
                        }
                        Toast.makeText(ProfileEditActivity.this, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ProfileEditActivity.this, getString(R.string.err_server_no_conn), Toast.LENGTH_SHORT).show();
                    }
                }
            }, helper.getAPIRequest("edit_profile", 0, "", "", "", "", "", "", emailEdit.getText().toString(), passwordEdit.getText().toString(), nameEdit.getText().toString(), phoneEdit.getText().toString(), AppConfig.user.getId(), "", file, null));
            pt.execute();
        } else {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    private void populateFields() {
        nameEdit.setText(AppConfig.user.getName());
        phoneEdit.setText(AppConfig.user.getMobile());
        emailEdit.setText(AppConfig.user.getEmail());
        if (!AppConfig.user.getImage().equals("")) {
            Picasso.get().load(helper.getImageUrl(AppConfig.user.getImage(), "profile")).placeholder(R.drawable.placeholder_prof).into(profileImage);
        }
    }

    /**
     * Returns true when the permission is already granted or the device
     * predates Android 6.0, which has no runtime requests. Otherwise it asks for the permission
     * and returns false, so the current tap does not open the picker.
     */
    private Boolean checkStoragePermission() {
        // The write-storage permission gates the picker. Request code 102 is not handled in this
        // class, so after granting, the user taps the picture again to open it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
                return false;
            }
            return true;
        } else {
            return true;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result is used only for this screen's request code, an OK result and a non-null
        // content URI.
        if (requestCode == pickImageRequestCode && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();

            // The resolved path is what gets uploaded; the bitmap is only a preview. If decoding
            // fails, the path is still kept and the old image stays on screen.
            imagePath = helper.getPathFromUri(uri);
            Bitmap bitmap;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                profileImage.setImageBitmap(bitmap);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);
        prefs = new PrefManager(this);
        helper = new AppHelper(this);
        toolbar = findViewById(R.id.toolbar_proedit);
        toolbar.setTitle(getResources().getString(R.string.profile_edit));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        passwordLayout = findViewById(R.id.ll_pass);
        confirmPasswordLayout = findViewById(R.id.ll_cpass);
        AppCompatButton updateButton = findViewById(R.id.button_prof_update);
        profileImage = findViewById(R.id.iv_pro_edit);

        nameEdit = findViewById(R.id.et_profedit_name);
        emailEdit = findViewById(R.id.et_profedit_email);
        phoneEdit = findViewById(R.id.et_profedit_phone);
        passwordEdit = findViewById(R.id.et_profedit_password);
        confirmPasswordEdit = findViewById(R.id.et_profedit_cpassword);

        // Social logins have no password to change, and their email stays locked.
        if (AppConfig.user.getLoginType().equals("facebook") || AppConfig.user.getLoginType().equals("google")) {
            passwordLayout.setVisibility(View.GONE);
            confirmPasswordLayout.setVisibility(View.GONE);
            emailEdit.setEnabled(false);
        }

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkStoragePermission()) {
                    pickImage();
                }
            }
        });

        // The update button gets a rounded background in the primary colour.
        updateButton.setBackground(helper.createRoundedDrawable(getResources().getColor(R.color.colorPrimary)));
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateForm()) {
                    submitProfile();
                }
            }
        });
        // Runs last, after every view it writes to has been looked up.
        populateFields();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
