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

import androidx.recyclerview.widget.RecyclerView;

import com.dorvaza.items.Category;
import com.dorvaza.utils.AppConfig;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdLoader;
import com.infelte.radioac.R;

import org.junit.Test;
import org.mockito.MockedConstruction;

public class AdsTest extends AppTestBase {

    @Test
    public void neitherAdNetworkFillsTheSlotsAndTheListStaysWholeOnSearchAndCategoryPages() throws Exception {
        AppConfig.isNativeAd = true;
        AppConfig.nativeAdInterval = 1;
        AppConfig.searchText = "e"; // all eight news: fifteen rows, enough for the screen to ask for ads
        String url = AppConfig.SERVER_URL; // a search with no text gives all eight news
        String allNewsUrl = serve(call("get_search", "", "", "", "", "", "", "", "").toString());
        for (String network : new String[]{"admob", "facebook"}) {
            AppConfig.adNetwork = network;
            AppConfig.SERVER_URL = url;
            ActivitySearch a = start(ActivitySearch.class);
            RecyclerView rv = a.findViewById(R.id.recyclerView_newsbycat);
            assertEquals(network, "NANANANANANANAN", shown(rv));
            assertEquals(0, ((ViewGroup) row(rv, 1).findViewById(R.id.rl_native_ad)).getChildCount());
            assertEquals("Leaders meet for climate talks", title(rv, 14));

            // a category page of the same fifteen rows asks the network too
            AppConfig.SERVER_URL = allNewsUrl;
            AppConfig.categories.add(new Category("1", "World", "", ""));
            try (MockedConstruction<AdLoader> admob = mockConstruction(AdLoader.class);
                 MockedConstruction<NativeAdsManager> facebook = mockConstruction(NativeAdsManager.class)) {
                RecyclerView page = start(NewsByCat.class).findViewById(R.id.recyclerView_news);
                assertEquals(network, "NANANANANANANAN", shown(page));
                if (network.equals("admob")) {
                    verify(admob.constructed().get(0)).loadAds(any(), eq(5));
                } else {
                    verify(facebook.constructed().get(0)).loadAds();
                }
            }
            AppConfig.categories.clear();
        }
    }
}
