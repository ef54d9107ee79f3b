/*
 * Shows one category's news as a paged list with native ad slots. onCreateView takes the category
 * id from AppConfig.categories at the "pos" argument and starts the first load; after that,
 * EndlessScrollListener asks for further pages and the retry button repeats a load. loadNews sends
 * get_news with pageNumber and catId, adds the items to newsList with null entries as ad slots,
 * and then either builds the adapter or refreshes it. Ads are requested after the adapter is built
 * and handed to it when they arrive, while updateVisibility switches between the list and the
 * empty view.
 */
package com.dorvaza.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.infelte.radioac.R;
import com.dorvaza.adapter.NewsWithAdsAdapter;
import com.dorvaza.interfaces.NewsListener;
import com.dorvaza.items.NewsItem;
import com.dorvaza.tasks.NewsPagedTask;
import com.dorvaza.utils.AppConfig;
import com.dorvaza.utils.AppHelper;
import com.dorvaza.utils.EndlessScrollListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * One page of NewsByCat: the paged news of the category at "pos" in AppConfig.categories, with a
 * null entry (ad slot) after every nativeAdInterval news items.
 */
public class NewsFragment extends Fragment {

    private AppHelper uiHelper;
    private RecyclerView recyclerView;
    private NewsWithAdsAdapter newsAdapter;
    private ArrayList<NewsItem> newsList = new ArrayList<>();
    private CircularProgressBar progressBar;
    private NativeAdsManager nativeAdsManager;
    private LinearLayout emptyLayout;
    private TextView emptyMessage;
    /**
     * Text for the empty view; every load sets it before updateVisibility may show it.
     */
    private String errorMessage;
    private String catId;
    /**
     * pageNumber is the next page to ask for and moves on only after a page with items;
     * loadedCount counts news items only, not ad slots, for comparison with the server's total.
     */
    private int pageNumber = 1, loadedCount = 0;
    /**
     * endReached blocks scroll loads until the next loadNews call; loadingMore makes onEnd refresh
     * the adapter instead of building a new one.
     */
    private Boolean endReached = false, loadingMore = false;

    /**
     * Builds a new fragment whose arguments carry the category position that onCreateView reads.
     */
    public NewsFragment newInstance(int position) {
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        args.putInt("pos", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);

        uiHelper = new AppHelper(getActivity());
        // The position has to be a valid index into AppConfig.categories when the view is created.
        catId = AppConfig.categories.get(getArguments().getInt("pos")).getId();

        progressBar = view.findViewById(R.id.progressBar_news);
        emptyLayout = view.findViewById(R.id.ll_empty);
        emptyMessage = view.findViewById(R.id.textView_empty_msg);
        AppCompatButton retryButton = view.findViewById(R.id.button_empty_try);

        recyclerView = view.findViewById(R.id.recyclerView_news);
        // A grid with one column, so the news run as a vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // After an empty page or a missing network endReached is true, and scrolling only
                // hides the footer progress.
                if (!endReached) {
                    // Posted to the main looper so the load starts after the current scroll
                    // callback; setting loadingMore tells onEnd to refresh the adapter rather than
                    // replace it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingMore = true;
                            loadNews();
                        }
                    }, 0);
                } else {
                    newsAdapter.hideProgress();
                }
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNews();
            }
        });
        loadNews();
        return view;
    }

    private void loadNews() {
        if (uiHelper.isNetworkAvailable()) {
            // Reset so that a retry or the next page can load; an empty answer sets it again.
            endReached = false;
            new NewsPagedTask(new NewsListener() {
                @Override
                public void onStart() {
                    // The full-screen spinner shows only while the list is empty, so later pages
                    // leave the list on screen.
                    if (newsList.size() == 0) {
                        emptyLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String success, String status, String message, ArrayList<NewsItem> newsItems, int totalNews) {
                    if (success.equals("1")) {
                        // Status "-1" shows an error dialog and adds nothing to the list.
                        if (status.equals("-1")) {
                            uiHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                        } else if (newsItems.size() == 0) {
                            endReached = true;
                            // as in NewsByCatActivity: throws while there is no adapter or footer yet
                            try {
                                newsAdapter.hideProgress();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Counted for the whole page before the loop, so inside the loop
                            // loadedCount == totalNews means this page holds the last news.
                            loadedCount += newsItems.size();
                            for (int i = 0; i < newsItems.size(); i++) {
                                newsList.add(newsItems.get(i));
                                if (AppConfig.isNativeAd) {
                                    // a null entry marks an ad slot after every nativeAdInterval news items
                                    int difference = newsList.size() - (newsList.lastIndexOf(null) + 1);
                                    // difference counts the news since the last null, or since the
                                    // start. With nativeAdInterval 3 and a single page of 7 news
                                    // out of 7, nulls follow the 3rd and 6th items and the 7th
                                    // gives difference 1; had the total been 6, the 6th would
                                    // close a group but, being the last news of all, gets no
                                    // trailing slot.
                                    if (difference % AppConfig.nativeAdInterval == 0
                                            && (newsItems.size() - 1 != i || loadedCount != totalNews)) {
                                        newsList.add(null);
                                    }
                                }
                            }
                            // Only a page with items moves on to the next page number.
                            pageNumber += 1;
                        }
                        // Set on success too, so an empty first page shows "no news found".
                        errorMessage = getString(R.string.no_news_found);
                    } else {
                        errorMessage = getString(R.string.err_server_no_conn);
                    }

                    // The first load creates the adapter and asks for ads; once a scroll has set
                    // loadingMore, results only refresh the existing adapter.
                    if (!loadingMore) {
                        newsAdapter = new NewsWithAdsAdapter(getActivity(), newsList);
                        recyclerView.setAdapter(newsAdapter);
                        updateVisibility();
                        loadAds();
                    } else {
                        newsAdapter.notifyDataSetChanged();
                    }
                    progressBar.setVisibility(View.GONE);
                }
            }, uiHelper.getAPIRequest("get_news", pageNumber, "", "", "", "", catId, "", "", "", "", "",
                    AppConfig.user.getId(), "", null, null)).execute();
        } else {
            // Without a network scroll loads stop, and the empty view shows the connection message
            // if the list has nothing yet.
            endReached = true;
            errorMessage = getString(R.string.err_internet_not_conn);
            updateVisibility();
        }
    }

    private void loadAds() {
        // as in NewsByCatActivity: at least 10 entries, ad slots included; five ads from either network
        if (AppConfig.isNativeAd && newsList.size() >= 10) {
            // Any adNetwork value other than "admob" goes to the Facebook NativeAdsManager.
            if (AppConfig.adNetwork.equals("admob")) {
                new AdLoader.Builder(getActivity(), AppConfig.adUnitId)
                        .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                            @Override
                            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                // Each AdMob ad goes to the adapter as soon as it loads; load
                                // failures are ignored.
                                newsAdapter.addAdmobAd(unifiedNativeAd);
                            }
                        }).withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int i) {
                            }
                        }).build().loadAds(new AdRequest.Builder().build(), 5);
            } else {
                nativeAdsManager = new NativeAdsManager(getActivity(), AppConfig.adUnitId, 5);
                nativeAdsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        // The manager is handed to the adapter only after its ads have loaded;
                        // errors are ignored.
                        newsAdapter.setAdsManager(nativeAdsManager);
                    }

                    @Override
                    public void onAdError(AdError adError) {
                    }
                });
                nativeAdsManager.loadAds();
            }
        }
    }

    private void updateVisibility() {
        progressBar.setVisibility(View.GONE);
        // The list wins as soon as it has entries, ad slots included; otherwise the last
        // errorMessage is shown.
        if (newsList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyMessage.setText(errorMessage);
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }
}
