/*
 * Builds the home screen and fills it from the server. onCreate binds the views, sets up five
 * lists through setupList, attaches the click, filter and retry listeners, shows the banner ad and
 * calls loadHome. loadHome sends "get_home" with the current user's id through NewsListTask, and
 * its listener swaps the spinner for either the content or the empty layout with a message. A
 * successful answer replaces AppConfig.categories and gives every list a fresh adapter, keeping
 * the full-list adapter in categoryAdapter for the filter and row clicks. The toolbar menu leads
 * to search, live TV, profile or login, and settings.
 */
package com.dorvaza.allinonenewsapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.infelte.radioac.R;
import com.dorvaza.adapter.CategoryAdapter;
import com.dorvaza.adapter.CategoryHomeAdapter;
import com.dorvaza.adapter.HomeNewsAdapter3;
import com.dorvaza.adapter.TopStoriesAdapter;
import com.dorvaza.interfaces.NewsListListener;
import com.dorvaza.items.Category;
import com.dorvaza.items.NewsItem;
import com.dorvaza.tasks.NewsListTask;
import com.dorvaza.utils.AppConfig;
import com.dorvaza.utils.AppHelper;
import com.dorvaza.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

/**
 * The home screen: featured, latest and trending news, the category strip and the full category
 * list with its filter, all from one "get_home" request.
 */
public class MainActivity extends AppCompatActivity {

    private AppHelper uiHelper;
    private NestedScrollView contentView;
    private RecyclerView featuredView, categoryView, latestView, trendingView, allCategoryView;
    /**
     * Null until the first successful load; the filter watcher checks for that before filtering.
     */
    private CategoryAdapter categoryAdapter;
    private CircularProgressBar progressBar;
    private LinearLayout emptyLayout;
    private TextView emptyMessage;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        uiHelper = new AppHelper(this);

        Toolbar toolbar = findViewById(R.id.toolbar_main);
        toolbar.setTitle(getString(R.string.app_name));
        setSupportActionBar(toolbar);

        contentView = findViewById(R.id.nsv_home);
        progressBar = findViewById(R.id.progressBar_home);
        emptyLayout = findViewById(R.id.ll_empty);
        emptyMessage = findViewById(R.id.textView_empty_msg);
        AppCompatButton retryButton = findViewById(R.id.button_empty_try);

        // The featured and category strips scroll sideways, latest and trending are vertical
        // lists, and all categories form a three-column grid.
        featuredView = setupList(R.id.rv_home_featured, new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        categoryView = setupList(R.id.rv_home_cat, new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        latestView = setupList(R.id.rv_home_latest, new LinearLayoutManager(this));
        trendingView = setupList(R.id.rv_home_trending, new LinearLayoutManager(this));
        allCategoryView = setupList(R.id.rv_home_allcat, new GridLayoutManager(this, 3));

        // a category tile opens the category pages at its position
        categoryView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View v, int position) {
                // The position indexes the same categories list that loadHome stored in
                // AppConfig.categories and gave to the strip adapter.
                startActivity(new Intent(MainActivity.this, NewsByCat.class).putExtra("pos", position));
            }
        }));

        // a row of the full (possibly filtered) list opens that category's news
        allCategoryView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View v, int position) {
                // The id comes from the adapter because positions here are in the filtered list
                // and need not match AppConfig.categories.
                AppConfig.newsCatId = categoryAdapter.getCategoryId(position);
                // Both shared values are set before startActivity so the next screen can read
                // them. The title is taken from the row's own text view.
                AppConfig.pageTitle = ((TextView) v.findViewById(R.id.tv_cat)).getText().toString();
                startActivity(new Intent(MainActivity.this, NewsByCatActivity.class));
            }
        }));

        ((EditText) findViewById(R.id.et_home_cat_filter)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Before a load succeeds there is no adapter, and typing only changes the field.
                if (categoryAdapter != null) categoryAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry runs the whole load again, replacing every adapter on success.
                loadHome();
            }
        });

        uiHelper.showBannerAd(findViewById(R.id.ll_adView_main));
        loadHome();
    }

    private RecyclerView setupList(int id, RecyclerView.LayoutManager layoutManager) {
        RecyclerView list = findViewById(id);
        list.setLayoutManager(layoutManager);
        // Nested scrolling is off because every list sits inside the NestedScrollView, which then
        // scrolls the whole page as one.
        list.setNestedScrollingEnabled(false);
        return list;
    }

    private void loadHome() {
        if (uiHelper.isNetworkAvailable()) {
            // the user id lets the server pick the latest news from the user's chosen categories
            new NewsListTask(new NewsListListener() {
                @Override
                public void onStart() {
                    // Both the empty layout and the content are hidden, so a retry clears the old
                    // error while the spinner shows.
                    emptyLayout.setVisibility(View.GONE);
                    contentView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onEnd(String success, ArrayList<NewsItem> newsList, ArrayList<NewsItem> featuredList,
                                  ArrayList<NewsItem> trendingList, ArrayList<Category> categories) {
                    progressBar.setVisibility(View.GONE);
                    if (success.equals("1")) {
                        // Stored before the adapters are built, so other screens that read
                        // AppConfig.categories see the same list the home screen shows.
                        AppConfig.categories = categories;
                        featuredView.setAdapter(new TopStoriesAdapter(MainActivity.this, featuredList));
                        categoryView.setAdapter(new CategoryHomeAdapter(MainActivity.this, categories));
                        latestView.setAdapter(new HomeNewsAdapter3(MainActivity.this, newsList));
                        trendingView.setAdapter(new HomeNewsAdapter3(MainActivity.this, trendingList));
                        // Kept in a field, unlike the other adapters, because the filter watcher
                        // and the grid's click listener both use it after this.
                        categoryAdapter = new CategoryAdapter(MainActivity.this, categories);
                        allCategoryView.setAdapter(categoryAdapter);
                        contentView.setVisibility(View.VISIBLE);
                    } else {
                        // Any answer other than "1" shows the no-connection message with the retry
                        // button.
                        showEmpty(getString(R.string.err_server_no_conn));
                    }
                }
            }, uiHelper.getAPIRequest("get_home", 0, "", "", "", "", "", "", "", "", "", "",
                    AppConfig.user.getId(), "", null, null)).execute();
        } else {
            // Offline, no request is made, so onStart does not show the spinner.
            showEmpty(getString(R.string.err_internet_not_conn));
        }
    }

    /**
     * Leaves the progress bar alone: onEnd has already hidden it, and the offline path does not
     * show it.
     */
    private void showEmpty(String message) {
        contentView.setVisibility(View.GONE);
        emptyMessage.setText(message);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The live TV item shows only when AppConfig.isTvEnabled is true.
        menu.findItem(R.id.menu_tv).setVisible(AppConfig.isTvEnabled);

        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A blank query opens nothing but still returns true, so the SearchView takes no
                // default action.
                if (!query.trim().equals("")) {
                    // Only spaces are encoded, so "world cup" becomes "world%20cup" and every
                    // other character passes through unchanged.
                    AppConfig.searchText = query.replace(" ", "%20");
                    startActivity(new Intent(MainActivity.this, ActivitySearch.class));
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the SearchView; no search runs until submit.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_tv) {
            uiHelper.openLiveTv();
        } else if (id == R.id.menu_main_profile) {
            // A signed-out user goes to LoginActivity with "from" "app", which finishes back to
            // this screen after sign-in and hides the skip link.
            if (AppConfig.isLogged)
                startActivity(new Intent(this, ProfileActivity.class));
            else
                startActivity(new Intent(this, LoginActivity.class).putExtra("from", "app"));
        } else if (id == R.id.menu_main_settings) {
            startActivity(new Intent(this, SettingActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }
}
