/*
 * Robolectric tests that drive SelectCategoriesActivity through its buttons and check where it
 * navigates, what it stores through PrefManager and what the server's get_home reply then holds.
 * Each screen is built by open() with a "from" extra. An empty extra is the first-run path and the
 * settings label is the save path. Sign-in state and any saved choice must be in place before
 * open(), because the tests read the button labels, the selection and the offline layout straight
 * after the screen is created.
 */
package com.dorvaza.allinonenewsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.dorvaza.utils.PrefManager;
import com.infelte.radioac.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class SelectCategoriesActivityTest extends AppTestBase {

    /**
     * Builds the launch intent with the given "from" extra and starts the screen through
     * AppTestBase.start.
     */
    private static SelectCategoriesActivity open(String from) {
        return start(SelectCategoriesActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SelectCategoriesActivity.class).putExtra("from", from));
    }

    @Test
    public void firstRunNextSavesChoiceAndGoesHome() throws Exception {
        String id = signIn("ann@example.com");
        SelectCategoriesActivity a = open("");
        // Child 1 of the list is the Sports row; tapping it later toggles that category.
        View sports = a.categoriesList.getChildAt(1);
        assertEquals("Sports", ((TextView) sports.findViewById(R.id.textView_select_cat)).getText().toString());
        // With no saved choice all four categories start selected, so tapping Sports deselects it
        // and leaves three.
        assertEquals(4, a.categoryAdapter.getSelectedCount()); // none saved: all chosen
        assertEquals(a.getString(R.string.next), a.nextButton.getText().toString());
        sports.performClick();
        a.nextButton.performClick();
        settle();
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
        // The choice is stored as comma-separated ids: all four ids 1,2,3,4 minus Sports (id 2)
        // gives "1,3,4".
        assertEquals("1,3,4", new PrefManager(a).getCategories());
        // Fetches the home feed as this user to show that the saved choice reached the server as
        // well as local prefs: the six latest items hold no category 2.
        JSONArray latest = call("get_home", "", "", "", "", "", "", "", id).getJSONObject("ALL_IN_ONE_NEWS")
                .getJSONArray("latest_news");
        assertEquals(6, latest.length());
        for (int i = 0; i < latest.length(); i++) {
            assertNotEquals("2", latest.getJSONObject(i).getString("cat_id"));
        }
    }

    @Test
    public void signedOutSkipSettingsAndOffline() throws Exception {
        // No signIn call before this, so the screen is built signed out.
        SelectCategoriesActivity out = open("");
        assertEquals(out.getString(R.string.login), out.nextButton.getText().toString());
        out.nextButton.performClick();
        Intent login = next(out);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Login is opened with the extra "app".
        assertEquals("app", login.getStringExtra("from"));
        out.skipButton.performClick();
        assertEquals(MainActivity.class.getName(), next(out).getComponent().getClassName());
        assertTrue(out.isFinishing());
        // from settings the saved choice is preselected; save shows the message and closes
        signIn("ann@example.com");
        // Saved before open so the settings screen preselects it: ids "1,3" map to positions 0 and
        // 2.
        new PrefManager(out).setCategories("1,3");
        SelectCategoriesActivity s = open(out.getString(R.string.setting));
        assertEquals(View.GONE, s.skipButton.getVisibility());
        assertEquals(out.getString(R.string.save), s.nextButton.getText().toString());
        assertEquals(Arrays.asList(0, 2), s.categoryAdapter.getSelectedPositions());
        // Child 3 is id 4, so saving gives "1,3,4".
        s.categoriesList.getChildAt(3).performClick();
        s.nextButton.performClick();
        settle();
        assertEquals("Categories saved", ShadowToast.getTextOfLatestToast());
        // From settings, Save starts no other screen; it only shows the toast and finishes.
        assertNull(next(s));
        assertTrue(s.isFinishing());
        assertEquals("1,3,4", new PrefManager(out).getCategories());
        // offline: the message and try again
        ConnectivityManager cm = out.getSystemService(ConnectivityManager.class);
        // Kept so the network can be restored after the offline part.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the next screen treat itself as offline when it is created.
        shadowOf(cm).setActiveNetworkInfo(null);
        SelectCategoriesActivity off = open("");
        assertEquals(View.VISIBLE, off.emptyLayout.getVisibility());
        assertEquals(off.getString(R.string.err_internet_not_conn), off.emptyText.getText().toString());
        shadowOf(cm).setActiveNetworkInfo(online);
        // With the network back, Try again loads the four categories; settle lets that load finish
        // before the layout is checked.
        off.tryAgainButton.performClick();
        settle();
        assertEquals(View.VISIBLE, off.mainLayout.getVisibility());
        assertEquals(4, off.categoryAdapter.getItemCount());
        // Next while offline keeps the unsaved picks and says why nothing was saved
        off.categoriesList.getChildAt(1).performClick();
        shadowOf(cm).setActiveNetworkInfo(null);
        off.nextButton.performClick();
        // Next checks the network before saving and shows the same offline message as a toast.
        assertEquals(off.getString(R.string.err_internet_not_conn), ShadowToast.getTextOfLatestToast());
        // The picks left by the tap are kept after the failed Next rather than reset.
        assertEquals(4, off.categoryAdapter.getSelectedCount());
    }
}
