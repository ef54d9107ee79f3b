/*
 * Tests the sign-in screen opened with a "from" extra: where a successful sign-in leads, depending
 * on that extra and on whether categories were already chosen, and the order in which input
 * errors, a refused password and an unreachable server are reported.
 */
package com.dorvaza.allinonenewsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dorvaza.utils.AppConfig;
import com.dorvaza.utils.PrefManager;
import com.infelte.radioac.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

    private static LoginActivity open(String from) {
        // As the tests below show, "" keeps the skip link visible and moves on after sign-in,
        // while "app" hides it and only closes the screen.
        return start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("from", from));
    }

    private static void submit(LoginActivity a, String email, String password) {
        a.emailInput.setText(email);
        a.passwordInput.setText(password);
        // settle() after the click waits for the login request and the main-looper work it posts.
        a.loginButton.performClick();
        settle();
    }

    @Test
    public void signInGoesWhereFromSays() throws Exception {
        call("user_register", "", "", "", "", "ann@example.com", "secret1", "Ann", "");
        LoginActivity first = open("");
        assertEquals(View.VISIBLE, first.skipLink.getVisibility());
        submit(first, "ann@example.com", "secret1");
        Intent i = next(first);
        // A first sign-in, before categories are chosen, leads to the category picker and passes
        // "from" on unchanged.
        assertEquals(SelectCategoriesActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("", i.getStringExtra("from"));
        assertTrue(first.isFinishing());
        assertTrue(AppConfig.isLogged);
        assertEquals("Ann", AppConfig.user.getName());
        // A successful sign-in also saves auto-login for later launches.
        assertTrue(new PrefManager(first).isAutoLogin());
        // once the categories were chosen, home; from "app" it only closes
        new PrefManager(first).setCategoriesChecked(true);
        LoginActivity later = open("");
        submit(later, "ann@example.com", "secret1");
        assertEquals(MainActivity.class.getName(), next(later).getComponent().getClassName());
        LoginActivity fromApp = open("app");
        assertEquals(View.GONE, fromApp.skipLink.getVisibility());
        submit(fromApp, "ann@example.com", "secret1");
        // null means no activity was started; the screen only finishes.
        assertNull(next(fromApp));
        assertTrue(fromApp.isFinishing());
    }

    @Test
    public void checksInOrderThenRefusalAndServerFailure() throws Exception {
        call("user_register", "", "", "", "", "ann@example.com", "secret1", "Ann", "");
        LoginActivity a = open("app");
        // Each submission fixes one more field, so the assertions see the checks in order: blank
        // email (a single space counts as blank), malformed email, blank password, then the
        // server's refusal.
        submit(a, " ", "");
        assertEquals(a.getString(R.string.enter_email), a.emailInput.getError().toString());
        submit(a, "ann example.com", "");
        assertEquals(a.getString(R.string.error_invalid_email), a.emailInput.getError().toString());
        submit(a, "ann@example.com", "");
        assertEquals(a.getString(R.string.enter_password), a.passwordInput.getError().toString());
        submit(a, "ann@example.com", "wrong");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        // A path the server does not serve gives a reply that is not the expected JSON, which the
        // screen reports as a server failure while it stays open and signed out.
        AppConfig.SERVER_URL = server.url() + "/none";
        submit(a, "ann@example.com", "secret1");
        assertEquals(a.getString(R.string.err_server_no_conn), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertFalse(AppConfig.isLogged);
    }
}
