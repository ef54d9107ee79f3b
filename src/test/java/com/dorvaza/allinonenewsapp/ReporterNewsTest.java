package com.dorvaza.allinonenewsapp;

import static com.dorvaza.allinonenewsapp.MainActivityTest.row;
import static com.dorvaza.allinonenewsapp.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvaza.items.UserProfile;
import com.dorvaza.utils.AppConfig;
import com.infelte.radioac.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 15: the reporter's own news on ProfileActivity. */
public class ReporterNewsTest extends AppTestBase {

    /** Signs in a user whom the server has made a reporter; returns its id. */
    static String reporter(String email) throws Exception {
        String id = signIn(email);
        call("reporter_request", "", "", "", "", "", "", "", id);
        AppConfig.user = new UserProfile(id, "Ann", email, "", "", "", "normal", true);
        return id;
    }

    @Test
    public void ownListPagesAndOpenedItemCanBeEditedOrDeleted() throws Exception {
        String ann = reporter("ann@example.com");
        for (int i = 1; i <= 11; i++) {
            call("upload_news", "", "image", "1", "Body " + i, "", "", "Story " + i, ann);
        }
        ActivityController<ProfileActivity> pc = Robolectric.buildActivity(ProfileActivity.class).setup();
        settle();
        ProfileActivity p = pc.get();
        RecyclerView list = p.findViewById(R.id.rv_profile);
        assertEquals(10 + 1, list.getAdapter().getItemCount()); // one page and the spinner row
        list.scrollBy(0, 100000);
        settle();
        assertEquals(11 + 1, list.getAdapter().getItemCount());
        list.scrollToPosition(0);
        settle();
        assertEquals("Story 11", text(row(p, R.id.rv_profile, 0), R.id.tv_home_news_title));
        assertEquals(View.GONE, row(p, R.id.rv_profile, 0).findViewById(R.id.iv_home_news_approved).getVisibility());

        row(p, R.id.rv_profile, 0).findViewById(R.id.rl_news).performClick();
        NewsDetailsActivity d = start(NewsDetailsActivity.class, next(p));
        Menu menu = ((Toolbar) d.findViewById(R.id.toolbar_details)).getMenu();
        menu.performIdentifierAction(R.id.menu_details_edit, 0);
        Intent edit = next(d);
        assertEquals(UploadsNewsActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("edit", false));
        menu.performIdentifierAction(R.id.menu_details_delete, 0);
        settle();
        assertEquals("News deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isFinishing());
        assertEquals(10 + 1, list.getAdapter().getItemCount());
        assertEquals("Story 10", text(row(p, R.id.rv_profile, 0), R.id.tv_home_news_title));
        assertEquals(10, payload(call("users_uploaded_news", "", "", "", "", "", "", "", ann)).length());
        pc.pause().stop();
    }
}
