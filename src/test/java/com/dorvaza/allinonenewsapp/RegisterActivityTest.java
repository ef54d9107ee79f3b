/*
 * Checks registration: a filled form with a picked picture creates the account and leads to
 * sign-in, the same email again is refused by the server on the email field, and the form checks
 * its fields in a fixed order without sending anything. The form fields are reached directly as
 * members of RegisterActivity.
 */
package com.dorvaza.allinonenewsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.infelte.radioac.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class RegisterActivityTest extends AppTestBase {

    /**
     * Fills a form that passes every local check; only the email varies.
     */
    private static void fill(RegisterActivity a, String email) {
        a.nameInput.setText("Ann");
        a.emailInput.setText(email);
        a.passwordInput.setText("secret1");
        a.confirmPasswordInput.setText("secret1");
        a.phoneInput.setText("555 0100");
    }

    @Test
    public void registerWithPictureLeadsToSignIn() throws Exception {
        RegisterActivity a = start(RegisterActivity.class);
        fill(a, "ann@example.com");
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.profileImage.performClick();
        File pic = File.createTempFile("pic", ".png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", pic);
        // The picker's result is returned by hand with a real 8x8 PNG file.
        shadowOf(a).receiveResult(next(a), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        a.registerButton.performClick();
        settle();
        Intent i = next(a);
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        // The sign-in intent carries an empty from extra, and registration finishes.
        assertEquals("", i.getStringExtra("from"));
        assertTrue(a.isFinishing());
        JSONObject u = payload(call("user_login", "", "normal", "", "", "ann@example.com", "secret1", "", ""))
                .getJSONObject(0);
        assertEquals("Ann", u.getString("name"));
        assertEquals("555 0100", u.getString("phone"));
        assertTrue(u.getString("user_profile").startsWith("upload_"));
        // the same email again is refused on the email field
        RegisterActivity again = start(RegisterActivity.class);
        fill(again, "ann@example.com");
        again.registerButton.performClick();
        settle();
        assertEquals("Email already exists", again.emailInput.getError().toString());
        assertNull(next(again));
    }

    @Test
    public void formChecksInOrderSendNothing() throws Exception {
        RegisterActivity a = start(RegisterActivity.class);
        // Each step names the field that should show the error, the expected message and the value
        // that clears it; for example "ann example.com" clears the empty check but has no @, so
        // the next click fails as an invalid email.
        Object[][] steps = {
                {a.nameInput, R.string.enter_name, "Ann"},
                {a.emailInput, R.string.enter_email, "ann example.com"},
                {a.emailInput, R.string.error_invalid_email, "ann@example.com"},
                {a.passwordInput, R.string.enter_password, "secret1 "},
                {a.passwordInput, R.string.pass_end_space, "secret1"},
                {a.confirmPasswordInput, R.string.enter_cpassword, "secret2"},
                {a.confirmPasswordInput, R.string.pass_nomatch, "secret1"},
                {a.phoneInput, R.string.enter_phone, "555 0100"}};
        for (Object[] step : steps) {
            a.registerButton.performClick();
            EditText field = (EditText) step[0];
            assertEquals(a.getString((Integer) step[1]), field.getError().toString());
            field.setText((String) step[2]);
        }
        // No step sent a request: nothing was started and the server has no such account.
        settle();
        assertNull(next(a));
        assertEquals("No account with this email", payload(call("user_login", "", "normal", "", "",
                "ann@example.com", "secret1", "", "")).getJSONObject(0).getString("MSG"));
        // With no active network the click stops at a toast before sending.
        shadowOf(a.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        a.registerButton.performClick();
        assertEquals(a.getString(R.string.err_internet_not_conn), ShadowToast.getTextOfLatestToast());
    }
}
