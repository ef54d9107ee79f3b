/*
 * Drives the single-category news screen under Robolectric: a home-screen category filter leads to
 * it, its list pages in with ad slots, its search and home button lead onward, and offline,
 * failing, empty and blocked replies each show their state. The static helpers read and act on a
 * RecyclerView by position and are imported by the other list tests, so a change to them reaches
 * beyond this class. Each test sets AppConfig fields and server paging before starting an
 * activity, because the screens read them as they load.
 */
package com.dorvaza.allinonenewsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvaza.utils.AppConfig;
import com.infelte.radioac.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class NewsByCatActivityTest extends AppTestBase {

    /** The list as its adapter types it: N a news row, A an ad slot (the footer left out). */
    static String shown(RecyclerView rv) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            int type = rv.getAdapter().getItemViewType(i);
            // Type -1 is skipped as the footer, any lower type counts as an ad slot and any higher
            // one as a news row; with an ad after every item, two news items read NAN.
            if (type != -1) s.append(type < -1 ? 'A' : 'N');
        }
        return s.toString();
    }

    static View row(RecyclerView rv, int pos) {
        // Scrolling first makes the layout manager bind the row, since findViewByPosition returns
        // null for a position that is not laid out; settle lets the scroll, and any load that
        // reaching the end starts, complete before the lookup.
        rv.scrollToPosition(pos);
        settle();
        return rv.getLayoutManager().findViewByPosition(pos);
    }

    static String title(RecyclerView rv, int pos) {
        return ((TextView) row(rv, pos).findViewById(R.id.tv_home_news_title)).getText().toString();
    }

    static void tap(RecyclerView rv, int pos) {
        View c = rv.getLayoutManager().findViewByPosition(pos);
        // Down and up events 10 ms apart at the child's centre send the click through the
        // RecyclerView's own touch handling rather than performClick; the row must already be laid
        // out or c is null.
        float x = c.getLeft() + c.getWidth() / 2f, y = c.getTop() + c.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    static void search(Activity a, String query) {
        ((SearchView) ((Toolbar) a.findViewById(R.id.toolbar_cat)).getMenu().findItem(R.id.menu_search)
                .getActionView()).setQuery(query, true);
        settle();
    }

    static String emptyText(Activity a) {
        // The empty-state layout must be visible before its message is read, so a caller that gets
        // text back knows that state is showing.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_empty).getVisibility());
        return ((TextView) a.findViewById(R.id.textView_empty_msg)).getText().toString();
    }

    @Test
    public void filteredCategoryOpensItsPagedNewsWithSearchAndBackHome() {
        MainActivity home = start(MainActivity.class);
        RecyclerView cats = home.findViewById(R.id.rv_home_allcat);
        EditText filter = home.findViewById(R.id.et_home_cat_filter);
        // Each case pairs a filter text with the expected number of category rows; TECH matching
        // one and t matching three show the match ignores case and looks anywhere in the name.
        String[][] cases = {{"TECH", "1"}, {"zzz", "0"}, {"", "4"}, {"t", "3"}}; // t: Sports, Technology, Health
        for (String[] c : cases) {
            filter.setText(c[0]);
            settle();
            assertEquals(c[0], Integer.parseInt(c[1]), cats.getAdapter().getItemCount());
        }
        // The filter is still "t" here, so row 0 is Sports, which the next lines check sets
        // category id 2 and its title.
        tap(cats, 0);
        Intent open = next(home);
        assertEquals(NewsByCatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", AppConfig.newsCatId);
        assertEquals("Sports", AppConfig.pageTitle);

        server.pageSize = 1; // two pages, the second loaded as the list reaches its end
        AppConfig.isNativeAd = true;
        AppConfig.nativeAdInterval = 1;
        NewsByCatActivity a = start(NewsByCatActivity.class, open);
        assertEquals("Sports", ((Toolbar) a.findViewById(R.id.toolbar_cat)).getTitle().toString());
        RecyclerView rv = a.findViewById(R.id.recyclerView_newsbycat);
        // Positions 0 and 2 are the two news items and 1 the ad slot, which is why the titles
        // below are read at 0 and 2.
        assertEquals("NAN", shown(rv));
        assertEquals("Marathon draws record field", title(rv, 0));
        assertEquals("Late goal decides the cup final", title(rv, 2));
        // Position 3 is the footer; its spinner is gone once the last page has come back.
        assertEquals(View.GONE, row(rv, 3).findViewById(R.id.progressBar).getVisibility());

        // A blank query opens nothing.
        search(a, "   ");
        assertNull(next(a));
        search(a, "cup final");
        assertEquals(ActivitySearch.class.getName(), next(a).getComponent().getClassName());
        // The real query is passed on URL-encoded, its space becoming %20.
        assertEquals("cup%20final", AppConfig.searchText);
        // The toolbar's home button returns to MainActivity, resets the category id to "0" and
        // finishes this screen.
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
        assertEquals("0", AppConfig.newsCatId);
        assertTrue(a.isFinishing());
    }

    @Test
    public void emptyOfflineFailedAndUnauthorisedRepliesShowTheirStateAndRetryLoads() throws Exception {
        // A category id the server has no news for gives the empty message rather than a list.
        AppConfig.newsCatId = "99";
        assertEquals("No news found", emptyText(start(NewsByCatActivity.class)));

        AppConfig.newsCatId = "1";
        online(false);
        NewsByCatActivity a = start(NewsByCatActivity.class);
        assertEquals("No internet connection", emptyText(a));
        online(true);
        String url = AppConfig.SERVER_URL;
        AppConfig.SERVER_URL = url + "/missing"; // answers 404 "not found"
        // Retry re-runs the load with the current SERVER_URL, which is why the URL is swapped
        // before each click.
        a.findViewById(R.id.button_empty_try).performClick();
        settle();
        assertEquals("Could not connect to the server", emptyText(a));
        AppConfig.SERVER_URL = url;
        server.pageSize = 1; // the retried list pages on to its end
        a.findViewById(R.id.button_empty_try).performClick();
        settle();
        assertEquals(View.GONE, a.findViewById(R.id.ll_empty).getVisibility());
        RecyclerView rv = a.findViewById(R.id.recyclerView_newsbycat);
        // Reaching the last position pulls in the second one-item page; NN shows both pages as
        // news rows with no ad slot.
        row(rv, rv.getAdapter().getItemCount() - 1);
        assertEquals("NN", shown(rv));

        // A reply whose success is -1 is shown as unauthorised, with its MSG as the body of an
        // alert dialog.
        AppConfig.SERVER_URL = serve("{\"ALL_IN_ONE_NEWS\":[{\"success\":\"-1\",\"MSG\":\"Account blocked\"}]}");
        start(NewsByCatActivity.class);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Unauthorised access", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("Account blocked", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
