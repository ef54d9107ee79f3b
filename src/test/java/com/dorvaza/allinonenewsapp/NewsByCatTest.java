/*
 * Checks the tabbed category screen, where a ViewPager holds one news page per category and a
 * horizontal category strip above it marks the current one. A tap on a home category opens the
 * screen at that index; moving the pager moves the strip's highlight, and tapping the strip moves
 * the pager. The helpers find a page's fragment by its "pos" argument and read which strip row
 * carries the selected background image.
 */
package com.dorvaza.allinonenewsapp;

import static com.dorvaza.allinonenewsapp.NewsByCatActivityTest.row;
import static com.dorvaza.allinonenewsapp.NewsByCatActivityTest.shown;
import static com.dorvaza.allinonenewsapp.NewsByCatActivityTest.tap;
import static com.dorvaza.allinonenewsapp.NewsByCatActivityTest.title;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorvaza.items.Category;
import com.dorvaza.utils.AppConfig;
import com.infelte.radioac.R;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.makeramen.roundedimageview.RoundedImageView;

import org.junit.Test;

public class NewsByCatTest extends AppTestBase {

    /** The strip's rows drawn with the selected overlay, e.g. "..x." */
    private static String selected(RecyclerView strip) {
        settle();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < strip.getAdapter().getItemCount(); i++) {
            strip.scrollToPosition(i);
            settle();
            RoundedImageView v = strip.getLayoutManager().findViewByPosition(i).findViewById(R.id.iv_cat_view_newsBy);
            // The rounded image view wraps its drawable, so the bitmap underneath is asked which
            // resource it was decoded from to tell the selected background from the plain one.
            int res = shadowOf(((RoundedDrawable) v.getDrawable()).getSourceBitmap()).getCreatedFromResId();
            s.append(res == R.drawable.bg_corner_sel_cat ? 'x' : '.');
        }
        return s.toString();
    }

    private static RecyclerView page(NewsByCat a, int pos) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Fragments are matched by their "pos" argument; null comes back when the pager has
            // not created that page.
            if (f.getArguments().getInt("pos") == pos) return f.getView().findViewById(R.id.recyclerView_news);
        }
        return null;
    }

    @Test
    public void stripAndPagesFollowEachOther() {
        AppConfig.isNativeAd = true;
        AppConfig.nativeAdInterval = 1;
        MainActivity home = start(MainActivity.class);
        // Index 2 on the home strip opens NewsByCat with page 2 current.
        tap(home.findViewById(R.id.rv_home_cat), 2);
        NewsByCat a = start(NewsByCat.class, next(home));
        ViewPager pager = a.findViewById(R.id.viewpager);
        RecyclerView strip = a.findViewById(R.id.rv_cat_newsby);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("..x.", selected(strip));
        // The page list uses the same view types as the single-category list, so the shared shown
        // helper applies: news, ad, news.
        assertEquals("NAN", shown(page(a, 2)));
        assertEquals("Schools get faster internet", title(page(a, 2), 0));
        assertEquals("New phone chip uses half the power", title(page(a, 2), 2));

        pager.setCurrentItem(3);
        assertEquals("...x", selected(strip));
        assertEquals("Hospital opens children's wing", title(page(a, 3), 0));
        // The strip is scrolled back first because tap needs row 0 laid out.
        strip.scrollToPosition(0);
        settle();
        tap(strip, 0);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("x...", selected(strip));
    }

    @Test
    public void pageOpenedOfflinePagesOnToItsEndAfterARetry() {
        server.pageSize = 1;
        AppConfig.categories.add(new Category("1", "World", "", ""));
        online(false);
        // The page's empty-state views share a parent with its RecyclerView, which is how the
        // retry button is found below.
        RecyclerView news = page(start(NewsByCat.class), 0);
        online(true);
        ((View) news.getParent()).findViewById(R.id.button_empty_try).performClick();
        settle();
        // Scrolling to the last row loads the second one-item page.
        row(news, news.getAdapter().getItemCount() - 1);
        assertEquals("NN", shown(news));
    }
}
