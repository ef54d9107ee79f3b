/*
 * Checks the profile screen for signed-out, email and social accounts. Signed out it shows the
 * not-logged message and hides the reporter button; signed in it loads the details from the
 * server. Applying as reporter succeeds at once for an email account, while a social account first
 * gives an email and password in a dialog, which then sign in as a reporter.
 */
package com.dorvaza.allinonenewsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvaza.items.UserProfile;
import com.dorvaza.utils.AppConfig;
import com.infelte.radioac.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileActivityTest extends AppTestBase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsServerDetailsAndUserBecomesReporter() throws Exception {
        ProfileActivity out = start(ProfileActivity.class);
        assertEquals(out.getString(R.string.not_log), text(out, R.id.textView_notlog));
        assertEquals(View.GONE, out.findViewById(R.id.btn_profile_apply_reporter).getVisibility());
        String id = signIn("ann@example.com");
        AppConfig.user = new UserProfile(id, "", "", "", "", "", "normal", false); // details come from the server
        ProfileActivity a = start(ProfileActivity.class);
        assertEquals("Hello Ann,", text(a, R.id.tv_details_hello));
        assertEquals("ann@example.com", text(a, R.id.tv_prof_email));
        Button apply = a.findViewById(R.id.btn_profile_apply_reporter);
        apply.performClick();
        settle();
        // The request is approved at once; the button then reads as applied and is disabled, and
        // the server profile agrees.
        assertEquals("Your reporter request has been approved", ShadowToast.getTextOfLatestToast());
        assertEquals(a.getString(R.string.applied_reporter), apply.getText().toString());
        assertFalse(apply.isEnabled());
        assertTrue(payload(call("user_profile", "", "", "", "", "", "", "", id)).getJSONObject(0).getBoolean("is_reporter"));
    }

    @Test
    public void socialUserAppliesThroughTheDialogWithItsChecks() throws Exception {
        // A google login named Gia with social id g-1 creates the account whose id is used below.
        String id = payload(call("user_login", "", "google", "", "", "", "", "Gia", "g-1")).getJSONObject(0)
                .getString("user_id");
        AppConfig.user = new UserProfile(id, "Gia", "", "", "", "g-1", "google", false);
        AppConfig.isLogged = true;
        ProfileActivity a = start(ProfileActivity.class);
        a.findViewById(R.id.btn_profile_apply_reporter).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText email = d.findViewById(R.id.et_admin_email), password = d.findViewById(R.id.et_admin_password);
        View submit = d.findViewById(R.id.btn_admin_submit);
        // The dialog checks email before password and reports each failure as a toast; a single
        // space counts as empty.
        submit.performClick();
        assertEquals(a.getString(R.string.enter_email), ShadowToast.getTextOfLatestToast());
        email.setText("gia@example.com");
        password.setText(" ");
        submit.performClick();
        assertEquals(a.getString(R.string.enter_password), ShadowToast.getTextOfLatestToast());
        password.setText("secret2");
        submit.performClick();
        settle();
        // The dialog closes once the server accepts the request.
        assertFalse(d.isShowing());
        // the account now signs in as a reporter with that email and password
        JSONObject u = payload(call("user_login", "", "normal", "", "", "gia@example.com", "secret2", "", ""))
                .getJSONObject(0);
        assertEquals(id, u.getString("user_id"));
        assertTrue(u.getBoolean("is_reporter"));
    }
}
