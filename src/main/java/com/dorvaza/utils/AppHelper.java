package com.dorvaza.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dorvaza.interfaces.NewsClickListener;
import com.dorvaza.items.NewsItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.infelte.radioac.R;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Common UI calls of the screens and adapters, and the request builder of every task.
 */
public class AppHelper {

    private Context context;
    private NewsClickListener clickListener;

    public AppHelper(Context context) {
        this.context = context;
    }

    public AppHelper(Context context, NewsClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The multipart form every request posts. Text fields are always sent; the image and the
     * gallery files only when given.
     */
    public RequestBody getAPIRequest(String methodName, int page, String commentId, String newsId, String searchText,
                                     String type, String catId, String comment, String email, String password,
                                     String name, String phone, String userId, String videoUrl, File image,
                                     List<File> gallery) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("method_name", methodName)
                .addFormDataPart("page", String.valueOf(page))
                .addFormDataPart("comment_id", commentId)
                .addFormDataPart("news_id", newsId)
                .addFormDataPart("search_text", searchText)
                .addFormDataPart("type", type)
                .addFormDataPart("cat_id", catId)
                .addFormDataPart("comment", comment)
                .addFormDataPart("email", email)
                .addFormDataPart("password", password)
                .addFormDataPart("name", name)
                .addFormDataPart("phone", phone)
                .addFormDataPart("user_id", userId)
                .addFormDataPart("video_url", videoUrl);
        if (image != null) {
            builder.addFormDataPart("image", image.getName(), RequestBody.create(MediaType.parse("image/*"), image));
        }
        if (gallery != null) {
            for (File file : gallery) {
                builder.addFormDataPart("gallery[]", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
            }
        }
        return builder.build();
    }

    public Typeface getTypeface() {
        return Typeface.DEFAULT_BOLD;
    }

    public void setFavouriteIcon(boolean isFavourite, ImageView imageView) {
        imageView.setImageResource(isFavourite ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
    }

    /**
     * Hands the tapped position on to the adapter's listener.
     */
    public void handleNewsClick(int position, String type) {
        clickListener.onItemClick(position, type);
    }

    /**
     * The server keeps only file names; they are served under "images/" beside the API. A value
     * that is already a full URL is returned as it is. The kind (header, home, top, ...) names
     * the place the image is shown in and picks no other file.
     */
    public String getImageUrl(String path, String kind) {
        if (path.startsWith("http")) {
            return path;
        }
        return AppConfig.SERVER_URL.substring(0, AppConfig.SERVER_URL.lastIndexOf("api")) + "images/" + path;
    }

    public void playVideo(String videoUrl) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl)));
    }

    public void shareNews(NewsItem news) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, news.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, news.getTitle());
        context.startActivity(Intent.createChooser(intent, news.getTitle()));
    }

    public void openLiveTv() {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.tvUrl)));
    }

    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void showErrorDialog(String title, String message) {
        new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public void showMessageDialog(String message) {
        new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Adds the AdMob banner to the layout when the app details turned banner ads on.
     */
    public void showBannerAd(LinearLayout layout) {
        if (AppConfig.isBannerAd) {
            AdView adView = new AdView(context);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(AppConfig.bannerAdId);
            layout.addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Status bar in the theme's background colour, with dark icons in light mode.
     */
    public void setStatusColor(Window window) {
        if (isDarkMode()) {
            window.setStatusBarColor(Color.BLACK);
        } else {
            window.setStatusBarColor(Color.WHITE);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public boolean isDarkMode() {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * "off", "on" or "system", as stored by the settings screen.
     */
    public String getThemeMode() {
        return new PrefManager(context).getThemeMode();
    }

    /**
     * The file path of a picked image; a URI that no content provider answers is a file URI.
     */
    public String getPathFromUri(Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        cursor.close();
        return path;
    }

    public Drawable createRoundedDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(25 * context.getResources().getDisplayMetrics().density);
        return drawable;
    }
}
