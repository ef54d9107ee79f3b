/*
 * Tests the home screen against the stub server: the featured, latest, trending and category
 * lists, the toolbar menu's destinations and search, the offline and failed-load messages with
 * retry, favourite stars from the server, and the live TV entry that appears only once the app
 * details enable it. The static helpers read text and star state from rows found by adapter
 * position and from the toolbar menu.
 */
package com.dorvaza.allinonenewsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvaza.utils.AppConfig;
import com.infelte.radioac.R;

import org.json.JSONObject;
import org.junit.Test;


public class MainActivityTest extends AppTestBase {

    static View row(Activity a, int list, int position) {
        // findViewByPosition gives null for a row that is not laid out, so callers may only ask
        // for positions on screen.
        return ((RecyclerView) a.findViewById(list)).getLayoutManager().findViewByPosition(position);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        // Looks up from the decor view, the root of the whole window.
        return text(a.getWindow().getDecorView(), id);
    }

    static boolean starOn(View v, int id) {
        // Compares the resource the drawable was created from, so a star counts as on only when
        // set from the framework's btn_star_big_on.
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId()
                == android.R.drawable.btn_star_big_on;
    }

    static Menu menu(Activity a, int toolbar) {
        return ((Toolbar) a.findViewById(toolbar)).getMenu();
    }

    @Test
    public void homeShowsServerListsAndMenuOpensScreens() {
        MainActivity a = start(MainActivity.class);
        assertEquals("Leaders meet for climate talks", text(row(a, R.id.rv_home_featured, 0), R.id.tv_top_title));
        assertEquals("Hospital opens children's wing", text(row(a, R.id.rv_home_latest, 0), R.id.tv_home_news_title));
        assertEquals("Late goal decides the cup final", text(row(a, R.id.rv_home_trending, 0), R.id.tv_home_news_title));
        assertEquals("World", text(row(a, R.id.rv_home_cat, 0), R.id.tv_cat_home));
        // The all-categories list is expected to hold four categories from the stub data.
        assertEquals(4, ((RecyclerView) a.findViewById(R.id.rv_home_allcat)).getAdapter().getItemCount());

        Menu menu = menu(a, R.id.toolbar_main);
        // Signed out, the profile item opens the login screen with from=app, so that screen only
        // closes after sign-in.
        menu.performIdentifierAction(R.id.menu_main_profile, 0);
        Intent login = next(a);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("app", login.getStringExtra("from"));
        menu.performIdentifierAction(R.id.menu_main_settings, 0);
        assertEquals(SettingActivity.class.getName(), next(a).getComponent().getClassName());
        SearchView search = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // Submitting the query stores it in AppConfig.searchText with its space encoded as %20 and
        // opens the search screen.
        search.setQuery("cup final", true);
        assertEquals(ActivitySearch.class.getName(), next(a).getComponent().getClassName());
        assertEquals("cup%20final", AppConfig.searchText);
    }

    @Test
    public void offlineAndFailedLoadShowMessageAndRetryLoads() {
        online(false);
        MainActivity a = start(MainActivity.class);
        assertEquals("No internet connection", text(a, R.id.textView_empty_msg));
        online(true);
        String url = AppConfig.SERVER_URL;
        AppConfig.SERVER_URL = url + "/missing"; // the server answers 404 "not found"
        a.findViewById(R.id.button_empty_try).performClick();
        settle();
        // A missing network and a failed reply both show their message in the same empty view, and
        // the retry button reloads from there.
        assertEquals("Could not connect to the server", text(a, R.id.textView_empty_msg));
        AppConfig.SERVER_URL = url;
        a.findViewById(R.id.button_empty_try).performClick();
        settle();
        assertEquals(View.GONE, a.findViewById(R.id.ll_empty).getVisibility());
        assertEquals("Hospital opens children's wing", text(row(a, R.id.rv_home_latest, 0), R.id.tv_home_news_title));
    }

    @Test
    public void everyListKeepsServerFavouriteAndMissingSectionFailsLoad() throws Exception {
        String user = signIn("ann@example.com");
        // Marks news 3 as a favourite on the server before the home screen loads.
        call("favourite_news", "3", "", "", "", "", "", "", user);
        MainActivity a = start(MainActivity.class);
        // The same favourite shows in the first trending row and the sixth latest row, while the
        // first latest row's star stays off.
        assertTrue(starOn(row(a, R.id.rv_home_trending, 0), R.id.iv_home_news_fav));
        assertTrue(starOn(row(a, R.id.rv_home_latest, 5), R.id.iv_home_news_fav));
        assertFalse(starOn(row(a, R.id.rv_home_latest, 0), R.id.iv_home_news_fav));

        JSONObject home = call("get_home", "", "", "", "", "", "", "", user);
        // Removing the category section from an otherwise valid home reply makes the whole load
        // fail with the same message as an unreachable server.
        home.getJSONObject("ALL_IN_ONE_NEWS").remove("category");
        AppConfig.SERVER_URL = serve(home.toString());
        assertEquals("Could not connect to the server", text(start(MainActivity.class), R.id.textView_empty_msg));
    }

    @Test
    public void liveTvEntryShownOnlyWhenEnabledAndOpensStream() {
        // Before any app details are fetched, startHost leaves isTvEnabled false, so the entry is
        // hidden.
        assertFalse(menu(start(MainActivity.class), R.id.toolbar_main).findItem(R.id.menu_tv).isVisible());
        start(SplashActivity.class); // the app details turn live TV on and give its stream
        MainActivity a = start(MainActivity.class);
        Menu menu = menu(a, R.id.toolbar_main);
        assertTrue(menu.findItem(R.id.menu_tv).isVisible());
        menu.performIdentifierAction(R.id.menu_tv, 0);
        Intent tv = next(a);
        assertEquals(Intent.ACTION_VIEW, tv.getAction());
        // The TV entry hands the stream URL to whichever app handles ACTION_VIEW.
        assertEquals("https://www.example.com/live/stream.m3u8", tv.getDataString());
    }
}
