/*
 * Follows the path from a category list into a news item's details and on to its related list,
 * which reuses the category list's layout and helpers. It checks that the related list shows only
 * the other news of that category, that its search passes the query on, and that a related list
 * opened offline loads and pages on once retried online.
 */
package com.dorvaza.allinonenewsapp;

import static com.dorvaza.allinonenewsapp.NewsByCatActivityTest.emptyText;
import static com.dorvaza.allinonenewsapp.NewsByCatActivityTest.row;
import static com.dorvaza.allinonenewsapp.NewsByCatActivityTest.search;
import static com.dorvaza.allinonenewsapp.NewsByCatActivityTest.shown;
import static com.dorvaza.allinonenewsapp.NewsByCatActivityTest.title;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvaza.items.NewsItem;
import com.dorvaza.utils.AppConfig;
import com.infelte.radioac.R;

import org.junit.Test;

public class NewsByRelatedActivityTest extends AppTestBase {

    @Test
    public void detailsMoreListsTheOtherNewsOfItsCategory() {
        AppConfig.isNativeAd = true;
        AppConfig.nativeAdInterval = 1;
        AppConfig.newsCatId = "2";
        NewsByCatActivity list = start(NewsByCatActivity.class);
        // Position 2 is the second news item, because position 1 is an ad slot with the interval
        // set to 1; it carries id 3.
        row((RecyclerView) list.findViewById(R.id.recyclerView_newsbycat), 2).findViewById(R.id.rl_news).performClick();
        NewsDetailsActivity details = start(NewsDetailsActivity.class, next(list));
        assertEquals("3", AppConfig.selectedNews.getId());
        details.findViewById(R.id.tv_details_related_more).performClick();
        Intent open = next(details);
        assertEquals(NewsByRelatedActivity.class.getName(), open.getComponent().getClassName());

        NewsByRelatedActivity a = start(NewsByRelatedActivity.class, open);
        RecyclerView rv = a.findViewById(R.id.recyclerView_newsbycat);
        // One row only: category 2's other news, without item 3 that is open.
        assertEquals("N", shown(rv));
        assertEquals("Marathon draws record field", title(rv, 0));
        search(a, "marathon");
        assertEquals(ActivitySearch.class.getName(), next(a).getComponent().getClassName());
        // A one-word query has no space, so it is stored unchanged.
        assertEquals("marathon", AppConfig.searchText);

        // opened offline, then retried online: the list pages on to its end
        server.pageSize = 1;
        // A fresh relatedNews item sets what the related list loads for the offline run.
        AppConfig.relatedNews = new NewsItem("0", "1", "", "", "", "", "", "", "", "", "", "", false, null);
        online(false);
        NewsByRelatedActivity off = start(NewsByRelatedActivity.class, open);
        assertEquals("No internet connection", emptyText(off));
        online(true);
        off.findViewById(R.id.button_empty_try).performClick();
        settle();
        RecyclerView pages = off.findViewById(R.id.recyclerView_newsbycat);
        row(pages, pages.getAdapter().getItemCount() - 1);
        // With one item per page and an ad after each item, two pages give NAN.
        assertEquals("NAN", shown(pages));
    }
}
