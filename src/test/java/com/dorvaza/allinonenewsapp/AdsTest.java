/*
 * Checks native ad slots with both network names and that the four news adapters bind the right
 * item at a large position. The first test runs the search and category screens once per network:
 * slots appear at every other row and the one in row 1 stays empty, and on the category page
 * Mockito replaces the network's loader class so the test can verify that a load was requested.
 * The second test binds position 1000 of a 1001-item list on a fresh holder in each adapter.
 */
package com.dorvaza.allinonenewsapp;

import static com.dorvaza.allinonenewsapp.NewsByCatActivityTest.row;
import static com.dorvaza.allinonenewsapp.NewsByCatActivityTest.shown;
import static com.dorvaza.allinonenewsapp.NewsByCatActivityTest.title;
import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.verify;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvaza.adapter.HomeNewsAdapter;
import com.dorvaza.adapter.HomeNewsAdapter2;
import com.dorvaza.adapter.HomeNewsAdapter3;
import com.dorvaza.adapter.NewsWithAdsAdapter;
import com.dorvaza.items.Category;
import com.dorvaza.items.NewsItem;
import com.dorvaza.utils.AppConfig;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdLoader;
import com.infelte.radioac.R;

import org.junit.Test;
import org.mockito.MockedConstruction;

import java.util.ArrayList;

public class AdsTest extends AppTestBase {

    @Test
    public void neitherAdNetworkFillsTheSlotsAndTheListStaysWholeOnSearchAndCategoryPages() throws Exception {
        AppConfig.isNativeAd = true;
        // Interval 1 puts a slot after every news except the last, so eight news make 8 + 7 = 15
        // rows, NANANANANANANAN.
        AppConfig.nativeAdInterval = 1;
        AppConfig.searchText = "e"; // all eight news: fifteen rows, enough for the screen to ask for ads
        String url = AppConfig.SERVER_URL; // a search with no text gives all eight news
        // serve() starts a second server that answers every request with this one all-news reply,
        // so the category page gets the same eight news whatever it asks for.
        String allNewsUrl = serve(call("get_search", "", "", "", "", "", "", "", "").toString());
        for (String network : new String[]{"admob", "facebook"}) {
            AppConfig.adNetwork = network;
            // Reset at each pass because the category half of the loop points SERVER_URL at the
            // fixed-reply server.
            AppConfig.SERVER_URL = url;
            ActivitySearch a = start(ActivitySearch.class);
            RecyclerView rv = a.findViewById(R.id.recyclerView_newsbycat);
            assertEquals(network, "NANANANANANANAN", shown(rv));
            assertEquals(0, ((ViewGroup) row(rv, 1).findViewById(R.id.rl_native_ad)).getChildCount());
            assertEquals("Leaders meet for climate talks", title(rv, 14));

            // a category page of the same fifteen rows asks the network too
            AppConfig.SERVER_URL = allNewsUrl;
            AppConfig.categories.add(new Category("1", "World", "", ""));
            // mockConstruction turns every AdLoader and NativeAdsManager built inside this block
            // into a mock, so no real ad request goes out and the calls can be verified; the
            // mocking ends with the block.
            try (MockedConstruction<AdLoader> admob = mockConstruction(AdLoader.class);
                 MockedConstruction<NativeAdsManager> facebook = mockConstruction(NativeAdsManager.class)) {
                RecyclerView page = start(NewsByCat.class).findViewById(R.id.recyclerView_news);
                assertEquals(network, "NANANANANANANAN", shown(page));
                if (network.equals("admob")) {
                    // The AdMob loader is expected to be asked for five native ads in one loadAds
                    // call.
                    verify(admob.constructed().get(0)).loadAds(any(), eq(5));
                } else {
                    verify(facebook.constructed().get(0)).loadAds();
                }
            }
            // Cleared so the next network's pass adds its category to an empty list again.
            AppConfig.categories.clear();
        }
    }

    @Test
    public void everyNewsListBindsItsOwnNewsPastAThousandRowsAndBeforeItsRowIsPlaced() {
        ArrayList<NewsItem> news = new ArrayList<>();
        // i <= 1000 makes 1001 items, so index 1000 exists and is the last one.
        for (int i = 0; i <= 1000; i++) {
            news.add(new NewsItem("" + i, "1", "World", "image", "Story " + i, "", "", "", "", "a.png", "", "0", false, null));
        }
        MainActivity a = start(MainActivity.class);
        RecyclerView.Adapter[] lists = {new HomeNewsAdapter(a, news, false), new HomeNewsAdapter2(a, news),
                new HomeNewsAdapter3(a, news), new NewsWithAdsAdapter(a, news)};
        for (RecyclerView.Adapter list : lists) {
            // The holder is made for the view type at position 1000, so an adapter mixing ad and
            // news rows builds the matching kind of row.
            RecyclerView.ViewHolder h = list.createViewHolder(new FrameLayout(a), list.getItemViewType(1000));
            list.bindViewHolder(h, 1000); // a holder that no list has placed yet
            assertEquals("Story 1000", ((TextView) h.itemView.findViewById(R.id.tv_home_news_title)).getText().toString());
        }
    }
}
