/*
 * Runs a search typed into the toolbar's SearchView and shows the paged results in a one-column
 * list. Submitting a query stores it in AppConfig.searchText, resets the page, counters and list,
 * then calls loadNews. loadNews runs a NewsPagedTask for the current page; its onEnd appends
 * items, inserts null ad slots, advances the page and calls refreshList. The endless scroll
 * listener sets isLoadingMore before loading later pages, so refreshList then notifies the
 * existing adapter instead of building a new one. onCreate also loads once with whatever
 * AppConfig.searchText already holds.
 */
package com.dorvaza.allinonenewsapp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.infelte.radioac.R;
import com.dorvaza.adapter.HomeNewsAdapter2;
import com.dorvaza.interfaces.NewsListener;
import com.dorvaza.items.NewsItem;
import com.dorvaza.tasks.NewsPagedTask;
import com.dorvaza.utils.AppConfig;
import com.dorvaza.utils.AppHelper;
import com.dorvaza.utils.EndlessScrollListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * Paged search results, with an optional native-ad slot (a null entry) after every
 * nativeAdInterval items.
 */
public class ActivitySearch extends AppCompatActivity {

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private ArrayList<NewsItem> newsList;
    private HomeNewsAdapter2 adapter;
    private LinearLayout emptyLayout;
    private TextView emptyMessageView;
    private String emptyMessage;
    private AppCompatButton retryButton;
    private CircularProgressBar progressBar;
    private NativeAdsManager nativeAdsManager;
    private AppHelper helper;
    private NewsPagedTask loadTask;

    /**
     * page is the next page to request, starting at 1. loadedCount counts only real items
     * received, not null ad slots, and is compared with the server's total.
     */
    private int page = 1, loadedCount = 0;
    /**
     * noMoreItems stops the scroll listener from requesting more pages. isLoadingMore decides
     * whether refreshList rebuilds the adapter or just notifies it.
     */
    private Boolean noMoreItems = false, isLoadingMore = false;

    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Blank or whitespace-only queries are ignored, but the submit is still reported as
            // handled.
            if (!query.trim().equals("")) {

                // Only spaces are escaped, each as %20; every other character is sent unchanged.
                AppConfig.searchText = query.replace(" ", "%20");

                // A new query cancels a load still running for the old one, resets paging and clears
                // the list, so the next load rebuilds the adapter instead of appending.
                if (loadTask != null) {
                    loadTask.cancel(true);
                }
                page = 1;
                isLoadingMore = false;
                noMoreItems = false;
                newsList.clear();
                loadedCount = 0;
                loadNews();
            }
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves text changes to the SearchView, so results update only on
            // submit.
            return false;
        }
    };

    /**
     * Requests page `page` of results for AppConfig.searchText. When offline it shows the error
     * message instead of loading.
     */
    private void loadNews() {
        if (helper.isNetworkAvailable()) {
            noMoreItems = false;
            loadTask = new NewsPagedTask(new NewsListener() {

                @Override
                public void onStart() {
                    // The full-screen spinner appears only while the list is empty. Later pages
                    // rely on the adapter's own loading row.
                    if (newsList.size() == 0) {

                        emptyLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String result, String success,
                                             String message, ArrayList<NewsItem> adapterList,
                                             int totalNews) {

                    if (result.equals("1")) {
                        if (!success.equals("-1")) {

                            // An empty page marks the end of the results: paging stops and the
                            // adapter's loading row is hidden. The adapter is still null when the
                            // very first page is empty, and the catch absorbs that case.
                            if (adapterList.size() == 0) {

                                noMoreItems = true;
                                try {
                                    adapter.hideProgressBar();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                // Adding the whole page before the loop lets the last-item check
                                // below compare against the final running total.
                                loadedCount = loadedCount + adapterList.size();

                                for (int i = 0; i < adapterList.size(); i++) {
                                    newsList.add(adapterList.get(i));

                                    if (AppConfig.isNativeAd) {

                                        // a null entry marks the slot for a native ad
                                        int lastNull = newsList.lastIndexOf(null);
                                        // Counts the items since the last ad slot. For example,
                                        // with nativeAdInterval 5 and the last null at index 5,
                                        // size 11 gives diff 5, so a slot is added.
                                        int diff = newsList.size() - (lastNull + 1);
                                        // If no slot exists yet, lastIndexOf returns -1, so diff
                                        // equals the list size. With an interval of 5, the fifth
                                        // item (size 5) gets a slot straight after it.
                                        if (diff % AppConfig.nativeAdInterval == 0) {
                                            // No slot is added after the final item of the whole
                                            // result, so the list never ends with an empty ad
                                            // slot. For example, with a total of 10 and an
                                            // interval of 5, item 10 arrives when loadedCount is
                                            // 10, so no slot is added.
                                            if (adapterList.size() - 1 != i || loadedCount != totalNews) {
                                                newsList.add(null);
                                            }
                                        }
                                    }

                                }

                                // The page advances only when items arrived.
                                page = page + 1;

                            }
                            // This message is set even when items were found; updateEmptyState
                            // shows it only if the list is empty.
                            emptyMessage = getString(R.string.no_news_found);

                        } else {
                            helper.showErrorDialog(getString(R.string.error_unauth_access), message);
                        }
                    } else {
                        // A result other than "1" means the request or its parsing failed.
                        emptyMessage = getString(R.string.err_server_no_conn);
                    }

                    // This runs for every outcome, including unauthorised access, so the spinner
                    // is always hidden afterwards.
                    refreshList();

                    progressBar.setVisibility(View.GONE);
                }
            }, helper.getAPIRequest("get_search", page,
                    "", "", AppConfig.searchText, "", "", "", "", "", "",
                    "", "", "", null, null));
            loadTask.execute();
        } else {
            // Offline, paging stops until the retry button calls loadNews again with a connection.
            noMoreItems = true;
            emptyMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
        }
    }

    private void loadAds() {

        // Ads are requested only when the list holds at least ten entries, slots included. Shorter
        // result lists get no ads.
        if (AppConfig.isNativeAd && newsList.size() >= 10) {

            if (AppConfig.adNetwork.equals("admob")) {

                AdLoader adLoader = new AdLoader.Builder(this, AppConfig.adUnitId)
                        .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

                            @Override
                            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                                try {
                                    adapter.addAdmobAd(ad);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                            }
                        })
                        .build();

                // Asks AdMob for up to five native ads. Each ad reaches the adapter separately
                // through addAdmobAd.
                adLoader.loadAds(new AdRequest.Builder().build(), 5);

            } else {
                // For any other network value, a NativeAdsManager for five ads is created and
                // handed to the adapter once its ads load.
                nativeAdsManager = new NativeAdsManager(this,
                        AppConfig.adUnitId, 5);
                nativeAdsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        adapter.setAdsManager(nativeAdsManager);
                    }

                    @Override
                    public void onAdError(AdError adError) {
                    }
                });
                nativeAdsManager.loadAds();
            }
        }

    }

    /**
     * For the first page (isLoadingMore false), a new adapter is built over newsList, then the
     * empty state and ads are refreshed. Later pages add to the same list object, so a notify is
     * enough.
     */
    private void refreshList() {

        if (!isLoadingMore) {
            adapter = new HomeNewsAdapter2(this, newsList);
            recyclerView.setAdapter(adapter);
            updateEmptyState();
            loadAds();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Shows the list if it has any entry. Otherwise it shows the empty layout with the most recent
     * emptyMessage.
     */
    public void updateEmptyState() {
        progressBar.setVisibility(View.GONE);

        if (newsList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyMessageView.setText(emptyMessage);
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_by_cat_push);

        helper = new AppHelper(this);

        Toolbar toolbar = findViewById(R.id.toolbar_cat);
        toolbar.setTitle(getString(R.string.search));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        newsList = new ArrayList<>();
        progressBar = findViewById(R.id.progressBar_news);

        emptyLayout = findViewById(R.id.ll_empty);
        emptyMessageView = findViewById(R.id.textView_empty_msg);
        retryButton = findViewById(R.id.button_empty_try);

        recyclerView = findViewById(R.id.recyclerView_newsbycat);
        layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // The listener's own page argument is ignored; this activity's page field decides which
        // page is requested.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                if (!noMoreItems) {

                    // Posting with zero delay runs the load on a later turn of the message loop.
                    // This keeps the list from changing while RecyclerView is still dispatching
                    // the scroll.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            isLoadingMore = true;
                            loadNews();
                        }
                    }, 0);

                } else {
                    // Once the results have ended, scrolling to the bottom only removes the
                    // adapter's loading row.
                    adapter.hideProgressBar();
                }
            }
        });

        // Retry calls loadNews again for the current page and leaves isLoadingMore as it is.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadNews();
            }
        });

        loadNews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_tv, menu);

        // The live TV item is hidden when TV is disabled in AppConfig.
        if (!AppConfig.isTvEnabled) {
            MenuItem menuItem = menu.findItem(R.id.menu_tv);
            menuItem.setVisible(false);
        }

        androidx.core.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setOnQueryTextListener(queryListener);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // The adapter exists only after a load has finished. Here it releases the AdMob native ads
        // it holds.
        if (adapter != null) {
            adapter.destroyAdmobAds();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.menu_tv) {
            helper.openLiveTv();
        }
        // Both handled items still fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }

}
