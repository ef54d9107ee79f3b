/*
 * Drives the search screen against the stub server: one test covers results, ignored blank queries
 * and the no-results message, the other covers paging, native ad slots and dropping a stale
 * query's page. In the strings compared with shown(rv), N stands where a news row is and A where
 * an ad slot is, as the interval settings here bear out.
 */
package com.dorvaza.allinonenewsapp;

import static com.dorvaza.allinonenewsapp.NewsByCatActivityTest.emptyText;
import static com.dorvaza.allinonenewsapp.NewsByCatActivityTest.row;
import static com.dorvaza.allinonenewsapp.NewsByCatActivityTest.search;
import static com.dorvaza.allinonenewsapp.NewsByCatActivityTest.shown;
import static com.dorvaza.allinonenewsapp.NewsByCatActivityTest.title;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvaza.utils.AppConfig;
import com.infelte.radioac.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;

public class ActivitySearchTest extends AppTestBase {

    @Test
    public void queryGivesResultsBlankIsIgnoredAndNoneGivesItsMessage() {
        AppConfig.searchText = "cup%20final"; // as the search boxes store "cup final"
        ActivitySearch a = start(ActivitySearch.class);
        RecyclerView rv = a.findViewById(R.id.recyclerView_newsbycat);
        assertEquals("N", shown(rv));
        assertEquals("Late goal decides the cup final", title(rv, 0));
        // A query of spaces only leaves the earlier results in place instead of searching again.
        search(a, "  ");
        assertEquals("N", shown(rv));
        search(a, "zzz");
        assertEquals("No news found", emptyText(a));
        search(a, "new bridge");
        assertEquals(View.VISIBLE, rv.getVisibility());
        assertEquals("River city opens new bridge", title(rv, 0));
    }

    @Test
    public void scrollingLoadsPagesUntilTheEndForEachQueryWithAdSlotsBetweenItemsOnly() {
        // With two items a page and an ad after every two news, eight news need four pages: each
        // scroll to the last row asks for the next page and the fifth finds none, giving 8 news
        // and 3 slots, NNANNANNANN, with no slot after the last news.
        server.pageSize = 2;
        AppConfig.isNativeAd = true;
        AppConfig.nativeAdInterval = 2;
        AppConfig.searchText = "e"; // all eight news, newest first
        ActivitySearch a = start(ActivitySearch.class);
        RecyclerView rv = a.findViewById(R.id.recyclerView_newsbycat);
        for (int i = 0; i < 5; i++) {
            row(rv, rv.getAdapter().getItemCount() - 1);
        }
        assertEquals("NNANNANNANN", shown(rv));
        assertEquals("Leaders meet for climate talks", title(rv, 10));
        // Row 11 is the footer after the last news; its hidden spinner shows the list knows it has
        // reached the end.
        assertEquals(View.GONE, row(rv, 11).findViewById(R.id.progressBar).getVisibility());

        // Three matches in pages of two give NN, an ad slot, then N, again with no slot at the
        // end.
        search(a, "new"); // three news: a shorter list, paged to its end as well
        for (int i = 0; i < 3; i++) {
            row(rv, rv.getAdapter().getItemCount() - 1);
        }
        assertEquals("NNAN", shown(rv));
        assertEquals("River city opens new bridge", title(rv, 3));
        assertEquals(View.GONE, row(rv, 4).findViewById(R.id.progressBar).getVisibility());
        String first = title(rv, 0);

        online(false); // searched offline, then retried online: paging goes on
        search(a, "new");
        assertEquals("No internet connection", emptyText(a));
        online(true);
        // The retry button has to rerun the last query once the network is back, after which
        // scrolling reaches the same end.
        a.findViewById(R.id.button_empty_try).performClick();
        settle();
        row(rv, rv.getAdapter().getItemCount() - 1);
        assertEquals("NNAN", shown(rv));

        // a second query before the first one's page came back: only the second one's news show
        ArrayList<Runnable> held = new ArrayList<>();
        // Tasks are held instead of run, so both queries' requests start before either reply is
        // handled; running them afterwards on the test thread checks that the first query's late
        // page is not added.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        search(a, "e");
        search(a, "new");
        held.forEach(Runnable::run);
        settle();
        // NNA is the second query's first page of two plus the slot after it, starting with the
        // same title as before.
        assertEquals("NNA", shown(rv));
        assertEquals(first, title(rv, 0));
    }
}
