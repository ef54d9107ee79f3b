/*
 * Robolectric tests of UploadsNewsActivity covering adding news, editing an existing item and the
 * form checks. The screen is reached the way a user would reach it, from ProfileActivity or from
 * NewsDetailsActivity's edit menu. Images are supplied by pick(), which answers the picker intent
 * with a temporary file. Results are checked on the stub server through call/payload and the
 * details() helper. Row and menu helpers come from MainActivityTest and the reporter helpers come
 * from NewsDetailsActivityTest.
 */
package com.dorvaza.allinonenewsapp;

import static com.dorvaza.allinonenewsapp.MainActivityTest.menu;
import static com.dorvaza.allinonenewsapp.MainActivityTest.row;
import static com.dorvaza.allinonenewsapp.NewsDetailsActivityTest.details;
import static com.dorvaza.allinonenewsapp.NewsDetailsActivityTest.reporter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvaza.utils.AppConfig;
import com.dorvaza.utils.AppHelper;
import com.dorvaza.utils.HttpClient;
import com.infelte.radioac.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class UploadsNewsActivityTest extends AppTestBase {

    /** Taps the view that opens the picker and answers it with a file of ours. */
    private static void pick(Activity a, int view, String name) throws Exception {
        // The permission is granted up front so that the tap yields the picker intent that next(a)
        // reads below.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Each call uses a fresh temporary directory, so a repeated name does not clash; the
        // server keeps the name, which later checks match with endsWith.
        File f = new File(Files.createTempDirectory("pick").toFile(), name);
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        a.findViewById(view).performClick();
        // Answers the started intent with RESULT_OK and the file's URI, as a picker would.
        shadowOf(a).receiveResult(next(a), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        // Lets the activity finish handling the result before the next step.
        settle();
    }

    private static void set(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static String error(Activity a, int id) {
        // String.valueOf turns a missing error into "null", so the comparison fails instead of
        // throwing.
        return String.valueOf(((TextView) a.findViewById(id)).getError());
    }

    @Test
    public void reporterAddsNewsWithFeaturedAndGalleryImages() throws Exception {
        String ann = reporter("ann@example.com");
        ProfileActivity p = start(ProfileActivity.class);
        p.findViewById(R.id.btn_details_add_news).performClick();
        // The Add news button's intent is used to start the upload screen, so it gets the same
        // extras as in the app.
        UploadsNewsActivity u = start(UploadsNewsActivity.class, next(p));
        set(u, R.id.et_upload_title, "Town fair opens");
        set(u, R.id.et_upload_desc, "Rides and music all week.");
        ((Spinner) u.findViewById(R.id.spinner_upload_cat)).setSelection(2);
        pick(u, R.id.iv_upload_featured, "fair.png");
        pick(u, R.id.button_upload_gallery, "ride.png");
        pick(u, R.id.button_upload_gallery, "band.png");
        u.findViewById(R.id.button_upload_submit).performClick();
        settle();
        // On success the screen shows a pending-approval toast and closes.
        assertEquals("News uploaded, it shows once approved", ShadowToast.getTextOfLatestToast());
        assertTrue(u.isFinishing());
        JSONObject item = payload(call("users_uploaded_news", "", "", "", "", "", "", "", ann)).getJSONObject(0);
        assertEquals("Town fair opens", item.getString("news_heading"));
        // Spinner position 2 maps to Sports; position 0 is the unselected state that the form
        // rejects, as the last test shows.
        assertEquals("Sports", item.getString("category_name"));
        assertTrue(item.getString("news_featured_image").endsWith("fair.png"));
        // The two gallery picks become two stored gallery images; "galley_image" is the key as the
        // server sends it.
        assertEquals(2, details(item.getString("id"), ann).getJSONArray("galley_image").length());
    }

    @Test
    public void editChangesItemAndRemovesStoredImageOnlyAfterConfirming() throws Exception {
        String ann = reporter("ann@example.com");
        File g = File.createTempFile("shot", ".png");
        // Seeds an item as this reporter directly through the API, titled "Old title", with a
        // featured image and two gallery images, all the same temporary file. The "4" passed here
        // is the cat_id that the item still has after the edit.
        HttpClient.post(AppConfig.SERVER_URL, new AppHelper(RuntimeEnvironment.getApplication()).getAPIRequest(
                "upload_news", 0, "", "", "", "image", "4", "Body", "", "", "Old title", "", ann, "", g,
                Arrays.asList(g, g)));
        ProfileActivity p = start(ProfileActivity.class);
        // Profile row, then details, then the edit menu: this path opens the upload screen in edit
        // mode, filled from the stored item.
        row(p, R.id.rv_profile, 0).findViewById(R.id.rl_news).performClick();
        NewsDetailsActivity d = start(NewsDetailsActivity.class, next(p));
        menu(d, R.id.toolbar_details).performIdentifierAction(R.id.menu_details_edit, 0);
        UploadsNewsActivity u = start(UploadsNewsActivity.class, next(d));
        assertEquals("Old title", ((EditText) u.findViewById(R.id.et_upload_title)).getText().toString());
        RecyclerView gallery = u.findViewById(R.id.rv_upload_gallery);
        assertEquals(2, gallery.getAdapter().getItemCount());

        row(u, R.id.rv_upload_gallery, 0).findViewById(R.id.iv_gallery_close).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(2, gallery.getAdapter().getItemCount());
        row(u, R.id.rv_upload_gallery, 0).findViewById(R.id.iv_gallery_close).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive answer removes the image and shows "Image removed", leaving one image.
        settle();
        assertEquals("Image removed", ShadowToast.getTextOfLatestToast());
        assertEquals(1, gallery.getAdapter().getItemCount());

        pick(u, R.id.button_upload_gallery, "a.png");
        pick(u, R.id.button_upload_gallery, "b.png");
        row(u, R.id.rv_upload_gallery, 1).findViewById(R.id.iv_gallery_close).performClick(); // a local pick: no dialog
        // Two local picks bring the count to three; removing a.png at row 1 leaves the remaining
        // stored image plus b.png.
        assertEquals(2, gallery.getAdapter().getItemCount());
        set(u, R.id.et_upload_title, "New title");
        u.findViewById(R.id.button_upload_submit).performClick();
        settle();
        assertEquals("News updated", ShadowToast.getTextOfLatestToast());
        // AppConfig.selectedNews still holds the item opened from the profile, so its id names the
        // edited item.
        JSONObject item = details(AppConfig.selectedNews.getId(), ann);
        assertEquals("New title", item.getString("news_heading"));
        assertEquals("4", item.getString("cat_id"));
        // After saving, the stored image comes first and b.png second.
        assertEquals(2, item.getJSONArray("galley_image").length());
        assertTrue(item.getJSONArray("galley_image").getJSONObject(1).getString("image_name").endsWith("b.png"));
    }

    @Test
    public void formChecksInOrderAndOfflineSendsNothing() throws Exception {
        String ann = reporter("ann@example.com");
        UploadsNewsActivity u = start(UploadsNewsActivity.class);
        View submit = u.findViewById(R.id.button_upload_submit);
        submit.performClick();
        assertEquals("Please enter a title", error(u, R.id.et_upload_title));
        set(u, R.id.et_upload_title, "Town fair");
        submit.performClick();
        assertEquals("Please enter a description", error(u, R.id.et_upload_desc));
        set(u, R.id.et_upload_desc, "Rides");
        submit.performClick();
        assertEquals("Select a category", error(u, R.id.tv_upload_cat));
        ((Spinner) u.findViewById(R.id.spinner_upload_cat)).setSelection(1);
        // Choosing the video type makes the video URL required.
        u.findViewById(R.id.rb_upload_video).performClick();
        submit.performClick();
        assertEquals("Please enter the video URL", error(u, R.id.et_upload_video_url));
        set(u, R.id.et_upload_video_url, "https://www.example.com/video/fair");
        submit.performClick();
        assertEquals("Please choose a featured image", error(u, R.id.tv_upload_featured));
        pick(u, R.id.iv_upload_featured, "fair.png");
        // With every field valid, cutting the network leaves only the offline toast, and the
        // server then lists no uploads for this reporter.
        online(false);
        submit.performClick();
        settle();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(0, payload(call("users_uploaded_news", "", "", "", "", "", "", "", ann)).length());
    }
}
