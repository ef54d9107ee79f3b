/*
 * Exercises the news details screen against the test server: loading an item with its gallery,
 * comments and related list, play and share, favourites from the list and from details, adding and
 * deleting comments, and a reporter's own uploads with edit and delete. Helpers open details the
 * way a tap on a home row does, pick an entry from an open popup menu, read an item's details
 * straight from the server and sign in a user who is then made a reporter. Server state is read
 * back through direct calls after UI actions, so the tests assert both what the screen shows and
 * what the server stored.
 */
package com.dorvaza.allinonenewsapp;

import static com.dorvaza.allinonenewsapp.MainActivityTest.menu;
import static com.dorvaza.allinonenewsapp.MainActivityTest.row;
import static com.dorvaza.allinonenewsapp.MainActivityTest.starOn;
import static com.dorvaza.allinonenewsapp.MainActivityTest.text;
import static com.dorvaza.allinonenewsapp.NewsByCatActivityTest.emptyText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvaza.items.NewsItem;
import com.dorvaza.items.UserProfile;
import com.dorvaza.utils.AppConfig;
import com.infelte.radioac.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NewsDetailsActivityTest extends AppTestBase {

    /** Opens the details of a home screen row the way a tap does. */
    static NewsDetailsActivity open(int list, int position) {
        MainActivity home = start(MainActivity.class);
        row(home, list, position).findViewById(R.id.rl_news).performClick();
        // The intent the home screen started is handed to the details activity, so it opens with
        // what the tap chose.
        return start(NewsDetailsActivity.class, next(home));
    }

    /** Taps the entry of the popup menu that is open (the last window). */
    static void clickPopup(String title) {
        String[] roots = WindowManagerGlobal.getInstance().getViewRootNames();
        // The last registered root view is taken as the popup's window, then the first child is
        // followed down to the ListView of entries.
        View v = WindowManagerGlobal.getInstance().getRootView(roots[roots.length - 1]);
        while (!(v instanceof ListView)) v = ((ViewGroup) v).getChildAt(0);
        ListView list = (ListView) v;
        for (int i = 0; i < list.getCount(); i++) {
            // Every entry whose text equals the title is clicked; if none matches, nothing is.
            if (list.getItemAtPosition(i).toString().equals(title)) list.performItemClick(null, i, i);
        }
        settle();
    }

    static JSONObject details(String newsId, String user) throws Exception {
        // The call's arguments are positional, here the news id first and the user id last; the
        // item is the payload's first object.
        return payload(call("get_news_details", newsId, "", "", "", "", "", "", user)).getJSONObject(0);
    }

    /** Signs in a user whom the server has made a reporter; returns its id. */
    static String reporter(String email) throws Exception {
        String id = signIn(email);
        // The server is asked to make this account a reporter, and AppConfig.user is set to match
        // it so the screens act as this user.
        call("reporter_request", "", "", "", "", "", "", "", id);
        AppConfig.user = new UserProfile(id, "Ann", email, "", "", "", "normal", true);
        return id;
    }

    @Test
    public void detailsShowItemGalleryCommentsRelatedAndPlayAndShare() throws Exception {
        // Another user's comment on item 3, the top trending item, gives the details screen one to
        // show.
        call("add_comment", "3", "", "", "What a header", "", "", "", signIn("bob@example.com"));
        NewsDetailsActivity d = open(R.id.rv_home_trending, 0);
        assertEquals("Late goal decides the cup final", text(d, R.id.tv_details_title));
        assertTrue(shadowOf((WebView) d.findViewById(R.id.webView_details)).getLastLoadDataWithBaseURL().data
                .contains("A header in the last minute"));
        // The gallery row holds three child views for this item.
        assertEquals(3, ((ViewGroup) d.findViewById(R.id.ll_details_gallery)).getChildCount());
        assertEquals("What a header", text(row(d, R.id.rv_details_comments, 0), R.id.tv_comment));
        assertEquals("Marathon draws record field", text(row(d, R.id.rv_details_related, 0), R.id.tv_home_news_title));
        d.findViewById(R.id.iv_details_play).performClick();
        // Play opens the video link as the started intent's data.
        assertEquals("https://www.example.com/video/cup-final", next(d).getDataString());
        d.findViewById(R.id.iv_details_share).performClick();
        // Share starts a chooser whose wrapped intent carries the title as its text.
        Intent share = next(d).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Late goal decides the cup final", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void offlineOrFailedLoadShowsMessageAndRetryAsksAgain() {
        // An id the server does not know, stored as the selected news so the details screen opens
        // without a list.
        AppConfig.selectedNews = new NewsItem("99", "1", "", "image", "", "", "", "", "", "", "", "0", false, null);
        online(false);
        NewsDetailsActivity d = start(NewsDetailsActivity.class);
        assertEquals("No internet connection", text(d, R.id.textView_empty_msg));
        online(true);
        d.findViewById(R.id.button_empty_try).performClick();
        settle();
        // the server does not know the id: its reply is a status entry, not an item
        assertEquals("Could not connect to the server", text(d, R.id.textView_empty_msg));
    }

    @Test
    public void favouriteFromListAndDetailsFollowsServer() throws Exception {
        String ann = signIn("ann@example.com");
        MainActivity home = start(MainActivity.class);
        // Starring a latest row goes to the server, and the star turns on when the reply comes
        // back.
        row(home, R.id.rv_home_latest, 0).findViewById(R.id.iv_home_news_fav).performClick();
        settle();
        assertTrue(starOn(row(home, R.id.rv_home_latest, 0), R.id.iv_home_news_fav));
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
        assertTrue(details("8", ann).getBoolean("is_favourite"));

        row(home, R.id.rv_home_latest, 0).findViewById(R.id.rl_news).performClick();
        NewsDetailsActivity d = start(NewsDetailsActivity.class, next(home));
        View screen = d.getWindow().getDecorView();
        assertTrue(starOn(screen, R.id.iv_details_fav));
        String url = AppConfig.SERVER_URL;
        AppConfig.SERVER_URL = url + "/missing"; // a failed reply changes nothing
        d.findViewById(R.id.iv_details_fav).performClick();
        settle();
        // The star keeps its state because the failed reply is not applied.
        assertTrue(starOn(screen, R.id.iv_details_fav));
        AppConfig.SERVER_URL = url;
        d.findViewById(R.id.iv_details_fav).performClick();
        settle();
        assertFalse(starOn(screen, R.id.iv_details_fav));
        assertEquals("Removed from favourites", ShadowToast.getTextOfLatestToast());
        assertFalse(details("8", ann).getBoolean("is_favourite"));
        // Signed out, both the list star and the details star lead to sign-in; from details the
        // intent carries from=app.
        AppConfig.isLogged = false;
        row(home, R.id.rv_home_latest, 1).findViewById(R.id.iv_home_news_fav).performClick();
        assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());
        d.findViewById(R.id.iv_details_fav).performClick();
        assertEquals("app", next(d).getStringExtra("from"));
    }

    @Test
    public void signedInUserAddsAndDeletesOwnCommentAndSeesWholeList() throws Exception {
        // Bob's comment on item 8, the top latest item, is in place before Ann opens it.
        call("add_comment", "8", "", "", "First!", "", "", "", signIn("bob@example.com"));
        String ann = signIn("ann@example.com");
        NewsDetailsActivity d = open(R.id.rv_home_latest, 0);
        EditText edit = d.findViewById(R.id.et_details_comment);
        // Blank text is refused on the field itself, before any request.
        edit.setText("   ");
        d.findViewById(R.id.iv_details_send).performClick();
        assertEquals(d.getString(R.string.cannot_empty), edit.getError().toString());
        edit.setText("Good news");
        d.findViewById(R.id.iv_details_send).performClick();
        settle();
        assertEquals("Comment added", ShadowToast.getTextOfLatestToast());
        assertEquals("Good news", text(row(d, R.id.rv_details_comments, 0), R.id.tv_comment));
        // Only the signed-in user's own comment shows the more button; Bob's at row 1 does not.
        assertEquals(View.VISIBLE, row(d, R.id.rv_details_comments, 0).findViewById(R.id.iv_comment_more).getVisibility());
        assertEquals(View.GONE, row(d, R.id.rv_details_comments, 1).findViewById(R.id.iv_comment_more).getVisibility());

        // The comments link opens a dialog with the whole list; position 2 is its footer, whose
        // spinner is gone when no pages remain.
        d.findViewById(R.id.tv_details_comments).performClick();
        settle();
        RecyclerView all = ShadowDialog.getLatestDialog().findViewById(R.id.rv_dialog_comments);
        assertEquals("First!", text(all.getLayoutManager().findViewByPosition(1), R.id.tv_comment));
        assertEquals(View.GONE, all.getLayoutManager().findViewByPosition(2).findViewById(R.id.progressBar).getVisibility());
        ShadowDialog.getLatestDialog().dismiss();

        row(d, R.id.rv_details_comments, 0).findViewById(R.id.iv_comment_more).performClick();
        // Delete is picked from the popup by its string title; the comment goes both on screen and
        // on the server.
        clickPopup(d.getString(R.string.delete));
        assertEquals("Comment deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((RecyclerView) d.findViewById(R.id.rv_details_comments)).getAdapter().getItemCount());
        assertEquals(1, details("8", ann).getJSONArray("user_comments").length());
        AppConfig.isLogged = false;
        d.findViewById(R.id.iv_details_send).performClick();
        assertEquals(LoginActivity.class.getName(), next(d).getComponent().getClassName());
    }

    @Test
    public void reporterListPagesAndOpenedItemCanBeEditedOrDeleted() throws Exception {
        String ann = reporter("ann@example.com");
        // Eleven uploads make one full page of ten plus one more.
        for (int i = 1; i <= 11; i++) call("upload_news", "", "image", "1", "Body", "", "", "Story " + i, ann);
        ActivityController<ProfileActivity> pc = Robolectric.buildActivity(ProfileActivity.class).setup();
        settle();
        ProfileActivity p = pc.get();
        RecyclerView list = p.findViewById(R.id.rv_profile);
        assertEquals(10 + 1, list.getAdapter().getItemCount()); // one page and the spinner row
        assertEquals(View.GONE, row(p, R.id.rv_profile, 0).findViewById(R.id.iv_home_news_approved).getVisibility());
        // A large scroll reaches the end and loads the eleventh upload.
        list.scrollBy(0, 100000);
        settle();
        assertEquals(11 + 1, list.getAdapter().getItemCount());
        list.scrollToPosition(0);
        settle();

        row(p, R.id.rv_profile, 0).findViewById(R.id.rl_news).performClick();
        NewsDetailsActivity d = start(NewsDetailsActivity.class, next(p));
        // Edit from the toolbar menu starts an intent flagged edit=true.
        menu(d, R.id.toolbar_details).performIdentifierAction(R.id.menu_details_edit, 0);
        assertTrue(next(d).getBooleanExtra("edit", false));
        menu(d, R.id.toolbar_details).performIdentifierAction(R.id.menu_details_delete, 0);
        settle();
        assertEquals("News deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isFinishing());
        // After delete the profile list is back to ten, with Story 10 now first because Story 11,
        // the opened row, is gone.
        assertEquals(10 + 1, list.getAdapter().getItemCount());
        assertEquals("Story 10", text(row(p, R.id.rv_profile, 0), R.id.tv_home_news_title));
        assertEquals(10, payload(call("users_uploaded_news", "", "", "", "", "", "", "", ann)).length());
        // Pausing and stopping the first profile takes it out of the resumed state before the
        // second one starts.
        pc.pause().stop();

        // a failed load retried offline, then online: the uploads page on
        server.pageSize = 5;
        String url = AppConfig.SERVER_URL;
        AppConfig.SERVER_URL = url + "/missing";
        ProfileActivity again = start(ProfileActivity.class);
        online(false);
        again.findViewById(R.id.button_empty_try).performClick();
        // Retrying offline replaces the failure with the offline message.
        assertEquals("No internet connection", emptyText(again));
        online(true);
        AppConfig.SERVER_URL = url;
        again.findViewById(R.id.button_empty_try).performClick();
        settle();
        RecyclerView uploads = again.findViewById(R.id.rv_profile);
        uploads.scrollBy(0, 100000);
        settle();
        assertEquals(10 + 1, uploads.getAdapter().getItemCount());
    }
}
