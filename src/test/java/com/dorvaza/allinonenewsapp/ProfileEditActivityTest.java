/*
 * Checks the profile edit screen: a saved name, phone and picture show on the profile screen and
 * on the server, the form rejects fields in a fixed order before sending, the server refuses an
 * email another account has, and social accounts get no password fields and a locked email. The
 * profile is paused while editing and resumed after, and its resume shows what was saved.
 */
package com.dorvaza.allinonenewsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvaza.items.UserProfile;
import com.dorvaza.utils.AppConfig;
import com.infelte.radioac.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class ProfileEditActivityTest extends AppTestBase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void savedChangesAndPictureShowOnProfile() throws Exception {
        String id = signIn("ann@example.com");
        ActivityController<ProfileActivity> pc = Robolectric.buildActivity(ProfileActivity.class).setup();
        settle();
        ProfileActivity profile = pc.get();
        // The profile's edit menu item starts the edit screen, which is started from that intent.
        shadowOf(profile).clickMenuItem(R.id.item_profile_edit);
        ProfileEditActivity e = start(ProfileEditActivity.class, next(profile));
        pc.pause();
        ((EditText) e.findViewById(R.id.et_profedit_name)).setText("Bea");
        ((EditText) e.findViewById(R.id.et_profedit_phone)).setText("555 0101");
        // With storage permission granted, tapping the picture starts a picker whose result is
        // returned by hand with a real 8x8 PNG file.
        shadowOf(e.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        e.findViewById(R.id.iv_pro_edit).performClick();
        File pic = File.createTempFile("pic", ".png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", pic);
        shadowOf(e).receiveResult(next(e), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        e.findViewById(R.id.button_prof_update).performClick();
        settle();
        assertEquals("Profile updated", ShadowToast.getTextOfLatestToast());
        pc.resume();
        assertEquals("Hello Bea,", text(profile, R.id.tv_details_hello));
        assertEquals("555 0101", text(profile, R.id.tv_prof_mobile));
        ImageView image = profile.findViewById(R.id.iv_prof);
        // Waits up to ten seconds for the uploaded picture to show at its 8-pixel width.
        long end = System.currentTimeMillis() + 10000;
        while (image.getDrawable().getIntrinsicWidth() != 8 && System.currentTimeMillis() < end) {
            settle(); // Picasso's own threads fetch the 8x8 picture from the server
        }
        assertEquals(8, image.getDrawable().getIntrinsicWidth());
        JSONObject u = payload(call("user_profile", "", "", "", "", "", "", "", id)).getJSONObject(0);
        assertEquals("Bea", u.getString("name"));
        // The server stores the uploaded picture under a name beginning upload_.
        assertTrue(u.getString("user_profile").startsWith("upload_"));
    }

    @Test
    public void formChecksInOrderTakenEmailAndSocialAccount() throws Exception {
        signIn("bob@example.com");
        String id = signIn("ann@example.com");
        ProfileEditActivity e = start(ProfileEditActivity.class);
        EditText name = e.findViewById(R.id.et_profedit_name), email = e.findViewById(R.id.et_profedit_email),
                password = e.findViewById(R.id.et_profedit_password), confirm = e.findViewById(R.id.et_profedit_cpassword);
        View update = e.findViewById(R.id.button_prof_update);
        // Each click shows one error, in the order name, email, password, confirm, and the next
        // value set passes that check.
        name.setText(" ");
        email.setText(" ");
        // The trailing space in "new " fails the end-space check; then new1 and new2 fail to
        // match.
        password.setText("new ");
        confirm.setText("new2");
        update.performClick();
        assertEquals(e.getString(R.string.cannot_empty), name.getError().toString());
        name.setText("Ann");
        update.performClick();
        assertEquals(e.getString(R.string.email_empty), email.getError().toString());
        // Bob's email passes the form but the server refuses it on save.
        email.setText("bob@example.com");
        update.performClick();
        assertEquals(e.getString(R.string.pass_end_space), password.getError().toString());
        password.setText("new1");
        update.performClick();
        assertEquals(e.getString(R.string.pass_nomatch), confirm.getError().toString());
        confirm.setText("new1");
        update.performClick();
        settle();
        assertEquals("Email already exists", email.getError().toString());
        // Ann still signs in with her old email, so the refused save changed nothing.
        assertEquals("ann@example.com", payload(call("user_login", "", "normal", "", "", "ann@example.com", "secret1", "", ""))
                .getJSONObject(0).getString("email"));
        // social accounts: no password fields and a locked email
        AppConfig.user = new UserProfile(id, "Ann", "ann@example.com", "", "", "g-1", "google", false);
        ProfileEditActivity s = start(ProfileEditActivity.class);
        assertEquals(View.GONE, s.findViewById(R.id.ll_pass).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.ll_cpass).getVisibility());
        assertFalse(s.findViewById(R.id.et_profedit_email).isEnabled());
    }
}
