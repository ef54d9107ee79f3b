/*
 * Lists news for the category in AppConfig.newsCatId page by page, loading more as the user
 * scrolls. loadNews starts a NewsPagedTask for pageNumber. Its onEnd appends the items, inserts
 * null ad-slot placeholders, advances the page and calls setupAdapter. On the first load,
 * setupAdapter creates the adapter and requests native ads; once loadingMore is true, it only
 * notifies the existing adapter. endReached is set by an empty page or by a missing connection,
 * and it stops the scroll listener from requesting further pages. Back and Up reset the global
 * category id to "0" and return to MainActivity.
 */
package com.dorvaza.allinonenewsapp;

import android.content.Context;
import android.content.Intent;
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

public class NewsByCatActivity extends AppCompatActivity {

    private AppHelper uiHelper;

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private HomeNewsAdapter2 newsAdapter;
    private ArrayList<NewsItem> newsList;
    private CircularProgressBar progressBar;
    private TextView emptyMessage;
    private String errorMessage;
    private AppCompatButton retryButton;
    private LinearLayout emptyLayout;


    private NativeAdsManager nativeAdsManager;
    /**
     * Next page to request. It grows only after a non-empty page, so a failed or empty response
     * makes the next attempt ask for the same page.
     */
    private int pageNumber = 1;
    /**
     * Running count of real news items received, not counting null ad slots. It is compared with
     * totalNews to avoid a trailing ad slot after the final item.
     */
    private int loadedCount = 0;
    private Boolean endReached = false;
    /**
     * Becomes true on the first scroll-triggered load and is never reset. From then on, every
     * load, including a retry, only notifies the existing adapter.
     */
    private Boolean loadingMore = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_by_cat_push);

        uiHelper = new AppHelper(this);

        toolbar = findViewById(R.id.toolbar_cat);
        // The title comes from AppConfig.pageTitle, which the starting screen sets.
        toolbar.setTitle(AppConfig.pageTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        newsList = new ArrayList<>();
        progressBar = findViewById(R.id.progressBar_news);
        emptyLayout = findViewById(R.id.ll_empty);
        emptyMessage = findViewById(R.id.textView_empty_msg);
        retryButton = findViewById(R.id.button_empty_try);

        recyclerView = findViewById(R.id.recyclerView_newsbycat);
        // A grid with one span lays items out as a single column. The same manager is handed to
        // the scroll listener.
        layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!endReached) {
                    // A zero-delay post runs the load on a later turn of the main loop, so the
                    // adapter is not changed from inside RecyclerView's scroll callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingMore = true;
                            loadNews();
                        }
                    }, 0);

                } else {

                    // No request is made. The adapter is only told to stop showing its loading
                    // indicator.
                    newsAdapter.hideProgressBar();
                }
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry reuses the current pageNumber. loadNews clears endReached when a
                // connection is available, so scrolling can resume.
                loadNews();
            }
        });
        // The first load runs with loadingMore false, so its onEnd creates the adapter.
        loadNews();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tv, menu);
        if (!AppConfig.isTvEnabled) {
            // The live TV entry is hidden when TV is disabled in the configuration.
            menu.findItem(R.id.menu_tv).setVisible(false);
        }

        androidx.core.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // Search runs through searchListener, the field initialised below; it is set before any
        // menu is created.
        searchView.setOnQueryTextListener(searchListener);

        return super.onCreateOptionsMenu(menu);
    }

    private SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Trimming only decides whether to search. The untrimmed query is what gets encoded,
            // so "world cup" becomes "world%20cup", leading spaces also become %20, and no other
            // characters are encoded.
            if (!query.trim().equals("")) {
                // Blank or whitespace-only queries are ignored. ActivitySearch searches for
                // AppConfig.searchText.
                AppConfig.searchText = query.replace(" ", "%20");
                Intent intent = new Intent(NewsByCatActivity.this, ActivitySearch.class);
                startActivity(intent);
            }
            // Returning true marks the submit as handled, so SearchView does not perform its own
            // default action.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves typing to SearchView's default handling.
            return false;
        }
    };


    /**
     * Fetches one page when online. The task's onStart shows a spinner only while the list is
     * empty, and its onEnd merges the results and refreshes the screen.
     */
    @SuppressWarnings("ConstantConditions")
    private void loadNews() {
        if (uiHelper.isNetworkAvailable()) {
            // Cleared on every online attempt, so a retry after an empty page or an offline
            // attempt re-enables paging.
            endReached = false;

            NewsPagedTask newsTask = new NewsPagedTask(new NewsListener() {
                @Override
                public void onStart() {
                    // The full-screen spinner appears only for the first content. Later pages load
                    // beneath rows that are already visible.
                    if (newsList.size() == 0) {
                        emptyLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String success, String status, String message, ArrayList<NewsItem> newsItems, int totalNews) {
                    // success "1" means the server answered. status "-1" shows an error dialog and
                    // adds nothing, yet setupAdapter below still runs.
                    if (success.equals("1")) {
                        if (status.equals("-1")) {
                            uiHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                        } else {

                            if (newsItems.size() == 0) {
                                endReached = true;
                                // On a first load that comes back empty, the adapter does not
                                // exist yet. The exception from that call is caught, and
                                // updateVisibility then shows the "no news" message.
                                try {
                                    newsAdapter.hideProgressBar();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                loadedCount += newsItems.size();
                                for (int i = 0; i < newsItems.size(); i++) {
                                    newsList.add(newsItems.get(i));
                                    if (AppConfig.isNativeAd) {
                                        // a null entry marks an ad slot after every nativeAdInterval news items
                                        int lastIndex = newsList.lastIndexOf(null);
                                        // With nativeAdInterval 5: before any null, lastIndex is -1, so
                                        // after the 5th item difference is 5 and a null goes at
                                        // index 5. After the 10th item the size is 11, lastIndex
                                        // is 5 and difference is 5 again, so another null is
                                        // added. nativeAdInterval must not be 0.
                                        int difference = newsList.size() - (lastIndex + 1);
                                        if (difference % AppConfig.nativeAdInterval == 0) {
                                            // The placeholder is skipped only when this item is
                                            // the last of the page and every item counted in
                                            // totalNews has arrived. For example, with an interval
                                            // of 5 and totalNews 10 in one page, a null follows
                                            // item 5, but none follows item 10.
                                            if (newsItems.size() - 1 != i || loadedCount != totalNews) {
                                                newsList.add(null);
                                            }
                                        }
                                    }
                                }
                                // Advanced only for a non-empty page. An empty page leaves the
                                // number unchanged and sets endReached instead.
                                pageNumber += 1;
                            }
                            // Shown by updateVisibility only when the list is still empty after
                            // this load.
                            errorMessage = getString(R.string.no_news_found);
                        }

                    } else {
                        // A failed request leaves the list as it was and shows this message if
                        // there is nothing to display.
                        errorMessage = getString(R.string.err_server_no_conn);
                    }

                    // Runs for every outcome, including errors and an empty page, so the first
                    // response always creates the adapter.
                    setupAdapter();
                    progressBar.setVisibility(View.GONE);
                }
            }, uiHelper.getAPIRequest("get_news", pageNumber, "", "", "", "", AppConfig.newsCatId, "", "", "", "", "", AppConfig.user.getId(), "", null, null));

            // The request uses action "get_news", pageNumber, AppConfig.newsCatId and the user id;
            // the other positional arguments are empty or null. AppConfig.user must be set before
            // this screen loads.
            newsTask.execute();

        } else {
            // Without a connection nothing is requested until the retry button calls loadNews
            // again with one.
            endReached = true;
            errorMessage = getString(R.string.err_internet_not_conn);
            // Rows already loaded stay visible; the empty layout appears only when nothing has
            // been loaded yet.
            updateVisibility();
        }
    }

    /**
     * Native ads are requested only from setupAdapter's first-load branch and only if that first
     * result holds at least 10 entries, counting null slots. For example, a first page of 8 items
     * with an interval of 5 gives 9 entries and no ad request, even if more pages follow.
     */
    private void loadAds() {

        if (AppConfig.isNativeAd && newsList.size() >= 10) {
            // The value "admob" selects AdMob. Any other value uses Facebook Audience Network's
            // NativeAdsManager.
            if (AppConfig.adNetwork.equals("admob")) {
                AdLoader adLoader = new AdLoader.Builder(this, AppConfig.adUnitId)
                        .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                            @Override
                            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                try {
                                    // Each ad is handed to the adapter as it arrives. Exceptions
                                    // are caught and printed, and the list keeps working.
                                    newsAdapter.addAdmobAd(unifiedNativeAd);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int i) {

                            }

                        }).build();
                // A single request for up to 5 native ads.
                adLoader.loadAds(new AdRequest.Builder().build(), 5);

            } else {
                // Kept in a field so the listener below can pass this same manager to the adapter
                // once its ads have loaded.
                nativeAdsManager = new NativeAdsManager(this, AppConfig.adUnitId, 5);
                nativeAdsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        // The adapter receives the manager only after its ads have loaded. Load
                        // errors are ignored and the adapter gets no manager.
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

    /**
     * The first load binds a new adapter to newsList itself, so later appends to the same list
     * appear after notifyDataSetChanged. Only the first-load branch updates the empty and list
     * visibility and requests ads.
     */
    private void setupAdapter() {
        if (!loadingMore) {
            newsAdapter = new HomeNewsAdapter2(this, newsList);
            recyclerView.setAdapter(newsAdapter);
            updateVisibility();
            loadAds();
        } else {
            newsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides the spinner and shows either the list or the empty layout, depending on whether
     * newsList holds any entry.
     */
    public void updateVisibility() {
        progressBar.setVisibility(View.GONE);
        if (newsList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            // Shows the message left by the most recent load attempt.
            emptyMessage.setText(errorMessage);
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onBackPressed() {
        // with a category id set, reset it and return to the main screen
        if (AppConfig.newsCatId.equals("0"))
            super.onBackPressed();
        else {
            AppConfig.newsCatId = "0";
            // newsCatId is reset before MainActivity starts, and finish removes this screen, so
            // Back from MainActivity does not return here.
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up uses the same path as Back, including the category reset.
            onBackPressed();
        } else if (id == R.id.menu_tv) {
            // When the TV item is hidden it cannot be selected, so this branch runs only when TV
            // is enabled.
            uiHelper.openLiveTv();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // The adapter exists only after the first load has finished, which is why it is checked
        // for null before its AdMob ads are destroyed.
        if (newsAdapter != null) newsAdapter.destroyAdmobAds();
        super.onDestroy();
    }
}
