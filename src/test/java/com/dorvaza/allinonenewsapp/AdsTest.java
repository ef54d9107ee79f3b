package com.dorvaza.allinonenewsapp;

import static com.dorvaza.allinonenewsapp.NewsByCatActivityTest.row;
import static com.dorvaza.allinonenewsapp.NewsByCatActivityTest.shown;
import static com.dorvaza.allinonenewsapp.NewsByCatActivityTest.title;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvaza.utils.AppConfig;
import com.infelte.radioac.R;

import org.junit.Test;

public class AdsTest extends AppTestBase {

    @Test
    public void neitherAdNetworkFillsTheSlotsAndTheListStaysWhole() {
        AppConfig.isNativeAd = true;
        AppConfig.nativeAdInterval = 1;
        AppConfig.searchText = "e"; // all eight news: fifteen rows, enough for the screen to ask for ads
        for (String network : new String[]{"admob", "facebook"}) {
            AppConfig.adNetwork = network;
            ActivitySearch a = start(ActivitySearch.class);
            RecyclerView rv = a.findViewById(R.id.recyclerView_newsbycat);
            assertEquals(network, "NANANANANANANAN", shown(rv));
            assertEquals(0, ((ViewGroup) row(rv, 1).findViewById(R.id.rl_native_ad)).getChildCount());
            assertEquals("Leaders meet for climate talks", title(rv, 14));
        }
    }
}
