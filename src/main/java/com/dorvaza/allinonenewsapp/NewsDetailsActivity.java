/*
 * Shows a single news item and lets a signed-in user favour it and comment on it; from the
 * reporter's own list, the item can also be edited or deleted. onCreate copies the item id and
 * list position from AppConfig, binds the views, attaches adapters to commentList and relatedList
 * and calls loadDetails. loadDetails fetches the item through NewsDetailsTask, stores it in
 * newsItem, refills both lists in place and calls showDetails to render everything. Favourite, add
 * comment, delete comment and delete news each send one request through appHelper.getAPIRequest
 * and update the screen from the answer; an accepted comment triggers loadDetails again. The play,
 * share, favourite, send and related buttons read newsItem, which stays null until the first load
 * succeeds, while the content view they sit in is hidden.
 */
package com.dorvaza.allinonenewsapp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.infelte.radioac.R;
import com.squareup.picasso.Picasso;
import com.dorvaza.adapter.CommentAdapter;
import com.dorvaza.adapter.CommentListAdapter;
import com.dorvaza.adapter.HomeNewsAdapter3;
import com.dorvaza.eventbus.EventBusHelper;
import com.dorvaza.eventbus.MessageEvent;
import com.dorvaza.interfaces.CommentDeleteListener;
import com.dorvaza.interfaces.NewsDetailsListener;
import com.dorvaza.interfaces.TaskListener;
import com.dorvaza.items.CommentItem;
import com.dorvaza.items.GalleryItem;
import com.dorvaza.items.NewsItem;
import com.dorvaza.tasks.NewsDetailsTask;
import com.dorvaza.tasks.NewsStatusTask;
import com.dorvaza.tasks.StatusMessageTask;
import com.dorvaza.tasks.StatusTask;
import com.dorvaza.utils.AppConfig;
import com.dorvaza.utils.AppHelper;
import com.dorvaza.utils.NewsCache;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * One news item from the server (get_news_details) with its gallery, comments and related news.
 * Lists open it with the item in AppConfig.selectedNews; "isuser" true (the reporter's own list)
 * adds edit and delete to the toolbar.
 */
public class NewsDetailsActivity extends AppCompatActivity {

    private AppHelper appHelper;
    /**
     * Null until the first successful load. loadDetails uses that to decide whether to cover the
     * screen, and the edit item checks it.
     */
    private NewsItem newsItem;
    private String newsId;
    /**
     * Index of this item in the list that opened it. deleteNews removes that index from NewsCache
     * and sends it with the event.
     */
    private int position;
    /**
     * Read once in onCreate; onCreateOptionsMenu adds edit and delete only when it is true.
     */
    private boolean isUser;

    /**
     * Both comment adapters and the delete listener share this one list. loadDetails clears and
     * refills it rather than replacing it, so the adapters keep seeing the current comments.
     */
    private ArrayList<CommentItem> commentList = new ArrayList<>();
    private ArrayList<NewsItem> relatedList = new ArrayList<>();
    private CommentAdapter commentAdapter;
    /**
     * Null until the comments dialog first opens, then kept. updateComments checks it and keeps
     * notifying it after the dialog closes.
     */
    private CommentListAdapter commentListAdapter;
    private HomeNewsAdapter3 relatedAdapter;

    private Toolbar toolbar;
    private NestedScrollView contentView;
    private CircularProgressBar progressBar;
    private LinearLayout emptyLayout, galleryLayout, relatedLayout;
    private TextView emptyMessage, titleView, categoryView, dateView, viewsView, commentsView;
    private ImageView imageView, playButton, favButton;
    private WebView webView;
    private EditText commentEdit;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details);

        appHelper = new AppHelper(this);
        appHelper.setStatusColor(getWindow());
        isUser = getIntent().getBooleanExtra("isuser", false);
        // Kept here: a related item opened from this screen changes the shared fields.
        newsId = AppConfig.selectedNews.getId();
        position = AppConfig.selectedPosition;

        toolbar = findViewById(R.id.toolbar_details);
        // The list's category name shows until showDetails replaces it with the loaded item's
        // name.
        toolbar.setTitle(AppConfig.selectedNews.getCategoryName());
        setSupportActionBar(toolbar);
        // The up arrow arrives as android.R.id.home and is handled as back in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        contentView = findViewById(R.id.sv_details);
        progressBar = findViewById(R.id.progressBar_details);
        emptyLayout = findViewById(R.id.ll_empty);
        emptyMessage = findViewById(R.id.textView_empty_msg);
        AppCompatButton retryButton = findViewById(R.id.button_empty_try);
        imageView = findViewById(R.id.iv_details_image);
        playButton = findViewById(R.id.iv_details_play);
        categoryView = findViewById(R.id.tv_details_cat);
        titleView = findViewById(R.id.tv_details_title);
        dateView = findViewById(R.id.tv_details_date);
        viewsView = findViewById(R.id.tv_details_views);
        favButton = findViewById(R.id.iv_details_fav);
        ImageView shareButton = findViewById(R.id.iv_details_share);
        webView = findViewById(R.id.webView_details);
        galleryLayout = findViewById(R.id.ll_details_gallery);
        commentsView = findViewById(R.id.tv_details_comments);
        commentEdit = findViewById(R.id.et_details_comment);
        ImageView sendButton = findViewById(R.id.iv_details_send);
        relatedLayout = findViewById(R.id.ll_details_related);
        titleView.setTypeface(appHelper.getTypeface());

        appHelper.showBannerAd(findViewById(R.id.ll_adView_details));

        RecyclerView commentsRecycler = findViewById(R.id.rv_details_comments);
        commentsRecycler.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is off so the comment list scrolls with the whole page.
        commentsRecycler.setNestedScrollingEnabled(false);
        // commentDeleteListener is declared further down, but field initialisers run at
        // construction, before onCreate, so it is already set here.
        commentAdapter = new CommentAdapter(this, commentList, commentDeleteListener);
        commentsRecycler.setAdapter(commentAdapter);

        RecyclerView relatedRecycler = findViewById(R.id.rv_details_related);
        relatedRecycler.setLayoutManager(new LinearLayoutManager(this));
        relatedRecycler.setNestedScrollingEnabled(false);
        relatedAdapter = new HomeNewsAdapter3(this, relatedList);
        relatedRecycler.setAdapter(relatedAdapter);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDetails();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play button is visible only for items of type "video", as set in
                // showDetails.
                appHelper.playVideo(newsItem.getVideoUrl());
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appHelper.shareNews(newsItem);
            }
        });

        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A signed-out tap opens login instead. Nothing reloads on return, so the next tap
                // finds AppConfig.isLogged set.
                if (AppConfig.isLogged) {
                    toggleFavourite();
                } else {
                    openLogin();
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppConfig.isLogged) {
                    openLogin();
                } else if (commentEdit.getText().toString().trim().isEmpty()) {
                    commentEdit.setError(getString(R.string.cannot_empty));
                    commentEdit.requestFocus();
                } else {
                    addComment(commentEdit.getText().toString().trim());
                }
            }
        });

        commentsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentsDialog();
            }
        });

        findViewById(R.id.tv_details_related_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loaded item, not AppConfig.selectedNews, goes to the related screen.
                AppConfig.relatedNews = newsItem;
                startActivity(new Intent(NewsDetailsActivity.this, NewsByRelatedActivity.class));
            }
        });

        loadDetails();
    }

    private void openLogin() {
        // With "from" "app", login finishes back to this screen after sign-in.
        startActivity(new Intent(this, LoginActivity.class).putExtra("from", "app"));
    }

    /**
     * Also called after a comment was accepted, to show it with its server id; the spinner covers
     * the screen only while nothing is shown yet.
     */
    private void loadDetails() {
        if (appHelper.isNetworkAvailable()) {
            new NewsDetailsTask(new NewsDetailsListener() {
                @Override
                public void onStart() {
                    // onEnd hides the spinner in both cases, so a reload shows no progress at all.
                    if (newsItem == null) {
                        emptyLayout.setVisibility(View.GONE);
                        contentView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String result, NewsItem news, ArrayList<CommentItem> comments, ArrayList<NewsItem> relatedNews) {
                    progressBar.setVisibility(View.GONE);
                    if (result.equals("1")) {
                        // Both lists are cleared and refilled in place so the adapters attached in
                        // onCreate stay valid.
                        newsItem = news;
                        commentList.clear();
                        commentList.addAll(comments);
                        relatedList.clear();
                        relatedList.addAll(relatedNews);
                        showDetails();
                    } else if (newsItem == null) {
                        showEmpty(getString(R.string.err_server_no_conn));
                    }
                }
            }, appHelper.getAPIRequest("get_news_details", 0, "", newsId, "", "", "", "", "", "", "", "",
                    AppConfig.user.getId(), "", null, null)).execute();
        } else {
            // Unlike a failed answer, being offline hides the content even when an item is already
            // shown.
            showEmpty(getString(R.string.err_internet_not_conn));
        }
    }

    private void showEmpty(String message) {
        // The spinner is hidden here too, since this can run without onEnd having run.
        progressBar.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        emptyMessage.setText(message);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    private void showDetails() {
        emptyLayout.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);

        toolbar.setTitle(newsItem.getCategoryName());
        categoryView.setText(newsItem.getCategoryName());
        titleView.setText(newsItem.getTitle());
        dateView.setText(newsItem.getDate());
        // The view count fills the placeholder of the details_views string.
        viewsView.setText(getString(R.string.details_views, newsItem.getTotalViews()));
        appHelper.setFavouriteIcon(newsItem.isFavourite(), favButton);
        playButton.setVisibility(newsItem.getType().equals("video") ? View.VISIBLE : View.GONE);
        // AppHelper builds the URL for the "details" image variant; the placeholder shows until
        // Picasso has loaded it.
        Picasso.get().load(appHelper.getImageUrl(newsItem.getImage(), "details"))
                .placeholder(R.drawable.placeholder_news).into(imageView);

        // The description is HTML, shown the way AboutActivity shows its own.
        String colour = appHelper.isDarkMode() ? "#fff" : "#000";
        String content = "<html><head><style> body{color:" + colour + " !important;text-align:left}</style></head><body>" +
                newsItem.getDescription() + "</body></html>";
        webView.setBackgroundColor(Color.TRANSPARENT);
        // loadDataWithBaseURL takes the HTML as given, so characters such as "#" in the colour
        // need no URL encoding.
        webView.loadDataWithBaseURL("blarg://ignored", content, "text/html", "utf-8", "");

        // showDetails runs again after each reload, so the old thumbnails are removed before the
        // current gallery is added.
        galleryLayout.removeAllViews();
        // 120 dp in pixels, truncated by the cast; at density 2.0 each thumbnail is 240 by 240 px.
        int size = (int) (120 * getResources().getDisplayMetrics().density);
        // Adds one fixed-size, centre-cropped ImageView per gallery entry, in gallery order; an
        // empty gallery leaves the row empty.
        for (GalleryItem item : newsItem.getGallery()) {
            ImageView image = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // These margins are raw pixels, not scaled by density like the size.
            params.setMargins(0, 8, 8, 0);
            image.setLayoutParams(params);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Picasso.get().load(appHelper.getImageUrl(item.getUrl(), "gallery"))
                    .placeholder(R.drawable.placeholder_news).into(image);
            galleryLayout.addView(image);
        }

        updateComments();
        // The related block hides when the server sent no related news.
        relatedLayout.setVisibility(relatedList.size() > 0 ? View.VISIBLE : View.GONE);
        relatedAdapter.notifyDataSetChanged();
    }

    private void updateComments() {
        // The count follows the list size, so it drops by one after a comment is deleted.
        commentsView.setText(getString(R.string.details_comments_all, commentList.size()));
        commentAdapter.notifyDataSetChanged();
        // The dialog's adapter shares commentList, so it gets the same refresh.
        if (commentListAdapter != null) commentListAdapter.notifyDataSetChanged();
    }

    private void toggleFavourite() {
        if (appHelper.isNetworkAvailable()) {
            new StatusTask(new TaskListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onEnd(String result, String status, String message) {
                    // As the adapters do: status "1" marks the item, anything else clears it.
                    if (result.equals("1")) {
                        newsItem.setFavourite(status.equals("1"));
                        appHelper.setFavouriteIcon(newsItem.isFavourite(), favButton);
                        // The server's message is shown only when the answer carries result "1".
                        appHelper.showToast(message);
                    }
                }
            }, appHelper.getAPIRequest("favourite_news", 0, "", newsItem.getId(), "", "", "", "", "", "", "", "",
                    AppConfig.user.getId(), "", null, null)).execute();
        } else {
            appHelper.showToast(getString(R.string.err_internet_not_conn));
        }
    }

    private void addComment(String text) {
        // Offline, the typed comment stays in the field.
        if (appHelper.isNetworkAvailable()) {
            new StatusMessageTask(new TaskListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onEnd(String result, String success, String message) {
                    if (result.equals("1")) {
                        if (success.equals("1")) {
                            // The field clears only on success; a rejected comment stays in the
                            // box while the server's message shows.
                            commentEdit.setText("");
                            loadDetails();
                        }
                        appHelper.showToast(message);
                    } else {
                        appHelper.showToast(getString(R.string.err_server_no_conn));
                    }
                }
            }, appHelper.getAPIRequest("add_comment", 0, "", newsItem.getId(), "", "", "", text, "", "", "", "",
                    AppConfig.user.getId(), "", null, null)).execute();
        } else {
            appHelper.showToast(getString(R.string.err_internet_not_conn));
        }
    }

    /**
     * From the popup of one's own comment, in the screen's list or the dialog's (one list).
     */
    private CommentDeleteListener commentDeleteListener = new CommentDeleteListener() {
        @Override
        public void onDelete(final int position) {
            // Offline, the delete is refused before the comment id is read.
            if (!appHelper.isNetworkAvailable()) {
                appHelper.showToast(getString(R.string.err_internet_not_conn));
                return;
            }
            // The comment id is read from commentList when the request is built, before the task
            // starts.
            new StatusMessageTask(new TaskListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onEnd(String result, String success, String message) {
                    if (result.equals("1")) {
                        if (success.equals("1")) {
                            // The position captured at the click is removed only after the server
                            // confirms the delete.
                            commentList.remove(position);
                            // Refreshes the count and both comment lists at once.
                            updateComments();
                        }
                        appHelper.showToast(message);
                    } else {
                        appHelper.showToast(getString(R.string.err_server_no_conn));
                    }
                }
            }, appHelper.getAPIRequest("delete_comment", 0, commentList.get(position).getId(), "", "", "", "", "", "",
                    "", "", "", AppConfig.user.getId(), "", null, null)).execute();
        }
    };

    /**
     * The whole list of comments; all of them came with the details, so the footer spinner hides
     * as soon as it is in view.
     */
    private void showCommentsDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_comments);
        ((TextView) dialog.findViewById(R.id.tv_dialog_comments)).setText(getString(R.string.details_comments, commentList.size()));

        RecyclerView recyclerView = dialog.findViewById(R.id.rv_dialog_comments);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // A new adapter is made on each opening and stored in the field so updateComments notifies
        // the one on screen.
        commentListAdapter = new CommentListAdapter(this, commentList, commentDeleteListener);
        recyclerView.setAdapter(commentListAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The footer progress row sits at index commentList.size(), one past the last
                // comment; with 5 comments it is position 5.
                if (layoutManager.findLastVisibleItemPosition() == commentList.size()) {
                    commentListAdapter.hideProgress();
                }
            }
        });
        dialog.show();
        // Applied after show(), once the window exists, to stretch the dialog to full width with a
        // height that fits its content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void deleteNews() {
        if (!appHelper.isNetworkAvailable()) {
            appHelper.showToast(getString(R.string.err_internet_not_conn));
            return;
        }
        // The request uses newsId from onCreate, so it does not depend on the details having
        // loaded.
        new NewsStatusTask(new TaskListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String result, String success, String message) {
                if (result.equals("1")) {
                    appHelper.showToast(message);
                    if (success.equals("1")) {
                        // Removes the cached entry at this item's list position so the list no
                        // longer holds it.
                        NewsCache.getInstance().getNewsList().remove(position);
                        // Posted sticky so a subscriber that registers after this screen closes
                        // still receives the event.
                        EventBusHelper.getBus().postSticky(new MessageEvent(message, newsItem, position));
                        // Only a confirmed delete closes the screen; a rejection leaves it open
                        // with the server's message.
                        finish();
                    }
                } else {
                    appHelper.showToast(getString(R.string.err_server_no_conn));
                }
            }
        }, appHelper.getAPIRequest("delete_news", 0, "", newsId, "", "", "", "", "", "", "", "",
                AppConfig.user.getId(), "", null, null)).execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isUser) {
            getMenuInflater().inflate(R.menu.menu_news_details, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.menu_details_edit && newsItem != null) {
            // UploadsNewsActivity edits AppConfig.selectedNews: the loaded item, with its gallery.
            AppConfig.selectedNews = newsItem;
            startActivity(new Intent(this, UploadsNewsActivity.class).putExtra("edit", true));
        } else if (id == R.id.menu_details_delete) {
            // Delete sends the request at once, without a confirmation step.
            deleteNews();
        }
        return super.onOptionsItemSelected(item);
    }
}
