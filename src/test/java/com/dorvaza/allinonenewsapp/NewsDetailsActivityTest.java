package com.dorvaza.allinonenewsapp;

import static com.dorvaza.allinonenewsapp.MainActivityTest.online;
import static com.dorvaza.allinonenewsapp.MainActivityTest.row;
import static com.dorvaza.allinonenewsapp.MainActivityTest.starOn;
import static com.dorvaza.allinonenewsapp.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvaza.utils.AppConfig;
import com.infelte.radioac.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NewsDetailsActivityTest extends AppTestBase {

    /** Opens the details of a home screen row the way a tap does. */
    static NewsDetailsActivity open(int list, int position) {
        MainActivity home = start(MainActivity.class);
        row(home, list, position).findViewById(R.id.rl_news).performClick();
        return start(NewsDetailsActivity.class, next(home));
    }

    /** Taps the entry of the popup menu that is open. */
    static void clickPopup(String title) {
        String[] roots = WindowManagerGlobal.getInstance().getViewRootNames();
        ListView list = find(WindowManagerGlobal.getInstance().getRootView(roots[roots.length - 1]));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(title)) list.performItemClick(null, i, i);
        }
        settle();
    }

    private static ListView find(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = find(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    private static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static JSONObject details(String newsId, String user) throws Exception {
        return payload(call("get_news_details", newsId, "", "", "", "", "", "", user)).getJSONObject(0);
    }

    @Test
    public void detailsShowItemGalleryCommentsRelatedAndPlayAndShare() throws Exception {
        String bob = signIn("bob@example.com");
        call("add_comment", "3", "", "", "What a header", "", "", "", bob);
        NewsDetailsActivity d = open(R.id.rv_home_trending, 0);
        assertEquals("Late goal decides the cup final", shown(d, R.id.tv_details_title));
        assertEquals("Sports", shown(d, R.id.tv_details_cat));
        assertEquals("5 May 2024", shown(d, R.id.tv_details_date));
        assertTrue(shadowOf((WebView) d.findViewById(R.id.webView_details)).getLastLoadDataWithBaseURL().data
                .contains("A header in the last minute"));
        assertEquals(3, ((ViewGroup) d.findViewById(R.id.ll_details_gallery)).getChildCount());
        assertEquals("What a header", text(row(d, R.id.rv_details_comments, 0), R.id.tv_comment));
        assertEquals("Marathon draws record field", text(row(d, R.id.rv_details_related, 0), R.id.tv_home_news_title));

        d.findViewById(R.id.iv_details_play).performClick();
        assertEquals("https://www.example.com/video/cup-final", next(d).getDataString());
        d.findViewById(R.id.iv_details_share).performClick();
        Intent share = next(d).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Late goal decides the cup final", share.getStringExtra(Intent.EXTRA_TEXT));
        d.findViewById(R.id.tv_details_related_more).performClick();
        assertEquals(NewsByRelatedActivity.class.getName(), next(d).getComponent().getClassName());
        assertEquals("3", AppConfig.relatedNews.getId());
    }

    @Test
    public void failedOrOfflineLoadShowsMessageAndRetryLoads() {
        MainActivity home = start(MainActivity.class);
        row(home, R.id.rv_home_latest, 0).findViewById(R.id.rl_news).performClick();
        online(false);
        NewsDetailsActivity d = start(NewsDetailsActivity.class, next(home));
        assertEquals("No internet connection", shown(d, R.id.textView_empty_msg));
        online(true);
        String url = AppConfig.SERVER_URL;
        AppConfig.SERVER_URL = url + "/missing";
        d.findViewById(R.id.button_empty_try).performClick();
        settle();
        assertEquals("Could not connect to the server", shown(d, R.id.textView_empty_msg));
        AppConfig.SERVER_URL = url;
        d.findViewById(R.id.button_empty_try).performClick();
        settle();
        assertEquals(View.VISIBLE, d.findViewById(R.id.sv_details).getVisibility());
        assertEquals("Hospital opens children's wing", shown(d, R.id.tv_details_title));
        // an item the server no longer has: its reply is a status entry, not an item
        AppConfig.selectedNews = new com.dorvaza.items.NewsItem("99", "1", "World", "image", "", "", "", "", "", "",
                "", "0", false, null);
        NewsDetailsActivity gone = start(NewsDetailsActivity.class);
        assertEquals("Could not connect to the server", shown(gone, R.id.textView_empty_msg));
    }

    @Test
    public void favouriteFromListAndDetailsFollowsServer() throws Exception {
        String ann = signIn("ann@example.com");
        MainActivity home = start(MainActivity.class);
        row(home, R.id.rv_home_latest, 0).findViewById(R.id.iv_home_news_fav).performClick();
        settle();
        assertTrue(starOn(row(home, R.id.rv_home_latest, 0), R.id.iv_home_news_fav));
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
        assertTrue(details("8", ann).getBoolean("is_favourite"));

        row(home, R.id.rv_home_latest, 0).findViewById(R.id.rl_news).performClick();
        NewsDetailsActivity d = start(NewsDetailsActivity.class, next(home));
        View screen = d.getWindow().getDecorView();
        assertTrue(starOn(screen, R.id.iv_details_fav));
        d.findViewById(R.id.iv_details_fav).performClick();
        settle();
        assertFalse(starOn(screen, R.id.iv_details_fav));
        assertFalse(details("8", ann).getBoolean("is_favourite"));

        AppConfig.isLogged = false;
        row(home, R.id.rv_home_latest, 1).findViewById(R.id.iv_home_news_fav).performClick();
        assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());
        d.findViewById(R.id.iv_details_fav).performClick();
        assertEquals("app", next(d).getStringExtra("from"));
    }

    @Test
    public void favouriteToggleKeepsIconOnFailedReplyOrOffline() throws Exception {
        signIn("ann@example.com");
        NewsDetailsActivity d = open(R.id.rv_home_latest, 0);
        View screen = d.getWindow().getDecorView();
        AppConfig.SERVER_URL = AppConfig.SERVER_URL + "/missing";
        d.findViewById(R.id.iv_details_fav).performClick();
        settle();
        assertFalse(starOn(screen, R.id.iv_details_fav));
        assertNull(ShadowToast.getTextOfLatestToast());
        online(false);
        d.findViewById(R.id.iv_details_fav).performClick();
        settle();
        assertFalse(starOn(screen, R.id.iv_details_fav));
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signedInUserAddsAndDeletesOwnCommentAndSeesWholeList() throws Exception {
        String bob = signIn("bob@example.com");
        call("add_comment", "8", "", "", "First!", "", "", "", bob);
        String ann = signIn("ann@example.com");
        NewsDetailsActivity d = open(R.id.rv_home_latest, 0);
        ((EditText) d.findViewById(R.id.et_details_comment)).setText("Good news");
        d.findViewById(R.id.iv_details_send).performClick();
        settle();
        assertEquals("Comment added", ShadowToast.getTextOfLatestToast());
        assertEquals("Good news", text(row(d, R.id.rv_details_comments, 0), R.id.tv_comment));
        assertEquals(View.VISIBLE, row(d, R.id.rv_details_comments, 0).findViewById(R.id.iv_comment_more).getVisibility());
        assertEquals(View.GONE, row(d, R.id.rv_details_comments, 1).findViewById(R.id.iv_comment_more).getVisibility());

        d.findViewById(R.id.tv_details_comments).performClick();
        settle();
        RecyclerView all = ShadowDialog.getLatestDialog().findViewById(R.id.rv_dialog_comments);
        assertEquals("First!", text(all.getLayoutManager().findViewByPosition(1), R.id.tv_comment));
        assertEquals(View.GONE, all.getLayoutManager().findViewByPosition(2).findViewById(R.id.progressBar).getVisibility());
        ShadowDialog.getLatestDialog().dismiss();

        row(d, R.id.rv_details_comments, 0).findViewById(R.id.iv_comment_more).performClick();
        clickPopup(d.getString(R.string.delete));
        assertEquals("Comment deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((RecyclerView) d.findViewById(R.id.rv_details_comments)).getAdapter().getItemCount());
        assertEquals(1, details("8", ann).getJSONArray("user_comments").length());
    }

    @Test
    public void blankCommentRefusedAndSignedOutOrOfflineSendsNothing() throws Exception {
        signIn("ann@example.com");
        NewsDetailsActivity d = open(R.id.rv_home_latest, 0);
        EditText edit = d.findViewById(R.id.et_details_comment);
        edit.setText("   ");
        d.findViewById(R.id.iv_details_send).performClick();
        settle();
        assertEquals(d.getString(R.string.cannot_empty), edit.getError().toString());
        edit.setText("Hello");
        online(false);
        d.findViewById(R.id.iv_details_send).performClick();
        settle();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        AppConfig.isLogged = false;
        d.findViewById(R.id.iv_details_send).performClick();
        assertEquals(LoginActivity.class.getName(), next(d).getComponent().getClassName());
        assertEquals(0, details("8", "").getJSONArray("user_comments").length());
    }
}
