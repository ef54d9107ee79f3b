/*
 * Shows a horizontal strip of categories above a ViewPager that holds one NewsFragment page per
 * category, starting at the index passed in the intent extra "pos". Both widgets index the same
 * copied category list, and currentPosition tracks the shared selection. A tap on the strip moves
 * the pager, and the pager's page-change listener moves the strip's highlight and scroll position,
 * so the two stay in step in either direction.
 */
package com.dorvaza.allinonenewsapp;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.infelte.radioac.R;
import com.dorvaza.adapter.CategoryNewsByAdapter;
import com.dorvaza.fragment.NewsFragment;
import com.dorvaza.items.Category;
import com.dorvaza.utils.AppConfig;
import com.dorvaza.utils.AppHelper;
import com.dorvaza.utils.RecyclerItemClickListener;

import java.util.ArrayList;

public class NewsByCat extends AppCompatActivity {

    RecyclerView catRecyclerView;
    CategoryNewsByAdapter categoryAdapter;
    ArrayList<Category> categories;
    AppHelper uiHelper;
    Toolbar toolbar;
    /**
     * Index into categories shared by the strip and the pager. It is 0 unless the intent supplies
     * "pos".
     */
    int currentPosition;
    private ViewPager viewPager;

    public NewsByCat() {
        this.currentPosition = 0;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to every view
        // this activity inflates.
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_by_cat);

        uiHelper = new AppHelper(this);
        uiHelper.setStatusColor(getWindow());

        // A missing extra gives 0. The value is used as-is as the starting index for both the
        // strip highlight and the pager page.
        currentPosition = getIntent().getIntExtra("pos", 0);

        toolbar = findViewById(R.id.toolbar_cat);
        toolbar.setTitle(getString(R.string.categories));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        categories = new ArrayList<>();
        categories.clear();
        // Copies the entries present in AppConfig.categories at creation time. The strip adapter
        // and the pager's getCount both read this copy, so their sizes match.
        categories.addAll(AppConfig.categories);

        catRecyclerView = findViewById(R.id.rv_cat_newsby);
        catRecyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(NewsByCat.this, LinearLayoutManager.HORIZONTAL, false);
        catRecyclerView.setLayoutManager(mLayoutManager);
        catRecyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        categoryAdapter = new CategoryNewsByAdapter(NewsByCat.this, categories);
        catRecyclerView.setAdapter(categoryAdapter);
        categoryAdapter.setSelectedPosition(currentPosition); // Highlight the category passed in the intent

        // The tap callback uses viewPager, which is assigned further down. This works because taps
        // can only arrive after onCreate has returned.
        catRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(NewsByCat.this, new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View v, int position) {
                viewPager.setCurrentItem(position);
            }
        }));

        viewPager = findViewById(R.id.viewpager);
        NewsPagerAdapter pagerAdapter = new NewsPagerAdapter(getSupportFragmentManager());
        // Keeps every category page alive. For example, 6 categories give a limit of 5, so all 6
        // fragments are retained. With one category or none, the value falls below 1, and
        // ViewPager then uses its default of 1.
        viewPager.setOffscreenPageLimit(categories.size() - 1);
        viewPager.setAdapter(pagerAdapter);
        // Set after the adapter so the page exists. Because the change listener is added only
        // afterwards, this first selection does not fire onPageSelected, which is why the strip
        // highlight was set by hand above.
        viewPager.setCurrentItem(currentPosition);
        catRecyclerView.smoothScrollToPosition(currentPosition);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keep the category strip in sync with the selected page
                currentPosition = position;
                categoryAdapter.setSelectedPosition(position);
                catRecyclerView.smoothScrollToPosition(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Supplies one NewsFragment per category index. As a FragmentStatePagerAdapter it may destroy
     * and recreate pages outside the offscreen limit.
     */
    class NewsPagerAdapter extends FragmentStatePagerAdapter {
        NewsPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            NewsFragment fragment = new NewsFragment();
            // The value returned is the result of newInstance(position), not the instance created
            // on the line before.
            return fragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // The page count follows the copied list, so pager positions line up with strip
            // positions.
            return categories.size();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The toolbar Up arrow behaves like Back. The menu item is still passed on to the
            // superclass afterwards.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
