/*
 * Shows the signed-in user's profile, lets a non-reporter apply to become a reporter, and lists a
 * reporter's own uploaded news in pages with native ad slots mixed in. onCreate branches on
 * AppConfig.user: with no user or an empty id it shows a not-logged message; otherwise it calls
 * loadUserProfile, whose callback refreshes the header and, for reporters, starts
 * loadUploadedNews. Each page is appended to newsList, with null entries as ad placeholders, and
 * then setupAdapter either builds a new adapter or notifies the existing one. The fields page,
 * loadedCount, reachedEnd and loadingMore are shared between the scroll listener and the task
 * callback. The activity registers with the event bus between onStart and onStop, so a sticky
 * delete event can rebuild the list from NewsCache.
 */
package com.dorvaza.allinonenewsapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.material.button.MaterialButton;
import com.infelte.radioac.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.dorvaza.tasks.StatusTask;
import com.dorvaza.tasks.NewsPagedTask;
import com.dorvaza.tasks.UserProfileTask;
import com.dorvaza.adapter.HomeNewsAdapter;
import com.dorvaza.eventbus.EventBusHelper;
import com.dorvaza.eventbus.MessageEvent;
import com.dorvaza.interfaces.NewsListener;
import com.dorvaza.interfaces.TaskListener;
import com.dorvaza.items.NewsItem;
import com.dorvaza.utils.AppConfig;
import com.dorvaza.utils.AppHelper;
import com.dorvaza.utils.EndlessScrollListener;
import com.dorvaza.utils.NewsCache;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProfileActivity extends AppCompatActivity {

    /**
     * Set true when a page comes back empty or there is no network, which stops the scroll
     * listener from requesting more pages. Every call to loadUploadedNews resets it to false.
     */
    private Boolean reachedEnd = false;
    /**
     * Only the scroll listener sets this to true, and nothing here sets it back. Once it is true,
     * setupAdapter notifies the existing adapter instead of building a new one.
     */
    private Boolean loadingMore = false;
    Toolbar toolbar;
    private RoundedImageView profileImage;
    private MaterialButton applyButton, addNewsButton;
    private TextView helloText, emailText, mobileText, notLoggedText;
    private ProgressDialog progressDialog;
    private RecyclerView recyclerView;
    private CircularProgressBar progressBar;
    private NativeAdsManager nativeAdsManager;
    private ArrayList<NewsItem> newsList;
    private HomeNewsAdapter adapter;
    private AppHelper helper;
    private Dialog dialog;
    /**
     * page is the next page number to request and starts at 1. loadedCount counts only real news
     * items received, not null ad slots, so it can be compared with the server's totalNews.
     */
    private int page = 1, loadedCount = 0;
    private TextView emptyMessageView;
    private LinearLayout emptyLayout;
    private AppCompatButton emptyTryButton;
    private String emptyMessage;

    /**
     * Normal logins call this with empty credentials; other login types pass the email and
     * password entered in the admin dialog. On success the button is disabled so the request
     * cannot be sent twice. Its text becomes the applied label when flag is "1", and the server
     * message otherwise.
     */
    private void sendReporterRequest(String email, String password) {
        if (helper.isNetworkAvailable()) {
            StatusTask task = new StatusTask(new TaskListener() {

                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onEnd(String success, String flag, String msg) {
                    progressDialog.dismiss();
                    if (success.equals("1")) {
                        Toast.makeText(ProfileActivity.this, msg, Toast.LENGTH_SHORT).show();
                        if (flag.equals("1")) {
                            applyButton.setText(getString(R.string.applied_reporter));
                        } else {
                            applyButton.setText(msg);
                        }
                        applyButton.setEnabled(false);
                        // dialog is null for normal logins, and it may already be closed, so it is
                        // dismissed only when showing.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else {
                        Toast.makeText(ProfileActivity.this, getString(R.string.err_server_no_conn), Toast.LENGTH_SHORT).show();
                    }
                }
            }, helper.getAPIRequest("reporter_request", 0, "", "", "", "", "", "", email, password, "", "", AppConfig.user.getId(), "", null, null));
            task.execute();
        } else {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The request carries only the action name and the user id. For code "1" the header is
     * refreshed from AppConfig.user, "-1" and "-2" open dialogs, and any other code hides the
     * not-logged text.
     */
    private void loadUserProfile() {
        UserProfileTask pt = new UserProfileTask(new TaskListener() {

            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onEnd(String success, String code, String msg) {
                progressDialog.dismiss();
                if (success.equals("1")) {
                    switch (code) {
                        case "1":
                            refreshProfileInfo();
                            break;
                        case "-1":
                            helper.showErrorDialog(getString(R.string.error_unauth_access), msg);
                            break;
                        case "-2":
                            helper.showMessageDialog(msg);
                            break;
                        default:
                            showNotLoggedText(false, msg);
                            break;
                    }
                } else {
                    Toast.makeText(ProfileActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
                // This sits outside the success check, so a reporter's uploads are requested even
                // when the profile call fails. This chaining is the only route to the first page
                // load from onCreate.
                if (AppConfig.user.isReporter()) {
                    loadUploadedNews();
                }
            }
        }, helper.getAPIRequest("user_profile", 0, "", "", "", "", "", "", "", "", "", "", AppConfig.user.getId(), "", null, null));
        pt.execute();
    }

    /**
     * A new dialog is built on every call and stored in the field so that sendReporterRequest can
     * dismiss it after success. The layout direction is forced to RTL only when the isRTL string
     * resource is "true".
     */
    private void showAdminDialog() {
        dialog = new Dialog(ProfileActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_admin);
        if (getString(R.string.isRTL).equals("true")) {
            dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        AppCompatButton submitButton = dialog.findViewById(R.id.btn_admin_submit);
        final AppCompatEditText emailInput = dialog.findViewById(R.id.et_admin_email);
        final AppCompatEditText passwordInput = dialog.findViewById(R.id.et_admin_password);
        emailInput.setText(AppConfig.user.getEmail());

        // The email is locked only when the user already has one; otherwise it must be typed in.
        if (!emailInput.getText().toString().trim().equals("")) {
            emailInput.setEnabled(false);
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both inputs are checked after trimming, but the untrimmed text is what gets
                // sent.
                if (emailInput.getText().toString().trim().equals("")) {
                    Toast.makeText(ProfileActivity.this, getString(R.string.enter_email), Toast.LENGTH_SHORT).show();
                } else if (passwordInput.getText().toString().trim().equals("")) {
                    Toast.makeText(ProfileActivity.this, getString(R.string.enter_password), Toast.LENGTH_SHORT).show();
                } else {
                    sendReporterRequest(emailInput.getText().toString(), passwordInput.getText().toString());
                }
            }
        });

        dialog.show();
    }

    private void loadUploadedNews() {
        if (helper.isNetworkAvailable()) {
            reachedEnd = false;
            NewsPagedTask npt = new NewsPagedTask(new NewsListener() {

                @Override
                public void onStart() {
                    // Only the first load, with the list still empty, swaps the screen for the
                    // full spinner. Later pages keep the list visible while they load.
                    if (newsList.size() == 0) {
                        emptyLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String success, String code, String errMsg, ArrayList<NewsItem> newsItems, int totalNews) {

                    if (success.equals("1")) {
                        if (code.equals("-1")) {
                            helper.showErrorDialog(getString(R.string.error_unauth_access), errMsg);
                        } else {
                            // An empty page marks the end of the uploads. When the very first page
                            // is empty the adapter has not been built yet, which is why
                            // hideProgressBar sits in a try.
                            if (newsItems.size() == 0) {
                                reachedEnd = true;
                                try {
                                    adapter.hideProgressBar();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // With nativeAdInterval 5 and no ad yet, lastIndexOf(null) is -1,
                                // so after the fifth item itemsSinceLastAd = 5 - 0 = 5. That is
                                // divisible by 5, so a null slot is appended and the size becomes
                                // 6. The next item gives 7 - 6 = 1, so counting restarts after
                                // each slot.
                                loadedCount = loadedCount + newsItems.size();
                                for (int i = 0; i < newsItems.size(); i++) {
                                    newsList.add(newsItems.get(i));
                                    if (AppConfig.isNativeAd) {
                                        int lastAdIndex = newsList.lastIndexOf(null);
                                        int itemsSinceLastAd = (newsList.size() - (lastAdIndex + 1));
                                        if (itemsSinceLastAd % AppConfig.nativeAdInterval == 0) {
                                            // after every configured number of items
                                            if (newsItems.size() - 1 != i || loadedCount != totalNews) {
                                                // no native ad after the very last news item
                                                newsList.add(null);
                                            }
                                        }
                                    }
                                }
                                // The page number advances only when items arrived, so an empty
                                // page is never counted past.
                                page++;
                            }
                            // This message shows only if the list is still empty when
                            // updateEmptyState runs.
                            emptyMessage = getString(R.string.no_news_found);
                        }
                    } else {
                        emptyMessage = getString(R.string.err_server_no_conn);
                    }
                    // Runs for every server outcome, including the unauthorised and failure cases,
                    // so the empty view always reflects emptyMessage.
                    setupAdapter();
                    progressBar.setVisibility(View.GONE);
                }
            }, helper.getAPIRequest("users_uploaded_news", page, "", "", "", "", "", "", "", "", "", "", AppConfig.user.getId(), "", null, null));
            npt.execute();
        } else {
            // Marking the end here keeps the scroll listener from requesting further pages until a
            // load finds a connection again.
            reachedEnd = true;
            emptyMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
        }
    }

    /**
     * Ads are requested only when native ads are on and the list holds at least 10 entries, with
     * null slots counted. This runs only when setupAdapter builds a new adapter. The "admob" value
     * uses the AdMob loader; any other value uses the Facebook manager. Both ask for 5 ads and
     * ignore load failures.
     */
    private void loadAds() {
        if (AppConfig.isNativeAd && newsList.size() >= 10) {
            if (AppConfig.adNetwork.equals("admob")) {
                AdLoader adLoader = new AdLoader.Builder(ProfileActivity.this, AppConfig.adUnitId)
                        .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                            @Override
                            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                try {
                                    // Each AdMob ad is handed over as it arrives; adapter errors
                                    // are only logged.
                                    adapter.addAdmobAd(unifiedNativeAd);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                            }
                        }).build();

                adLoader.loadAds(new AdRequest.Builder().build(), 5);
            } else {
                nativeAdsManager = new NativeAdsManager(ProfileActivity.this, AppConfig.adUnitId, 5);
                nativeAdsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        // The Facebook manager is handed to the adapter as a whole once its batch
                        // has loaded.
                        adapter.setAdsManager(nativeAdsManager);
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
     * Passing true shows msg in the not-logged label; passing false hides the label and ignores
     * msg.
     */
    public void showNotLoggedText(Boolean status, String msg) {
        if (status) {
            notLoggedText.setText(msg);
            notLoggedText.setVisibility(View.VISIBLE);
        } else {
            notLoggedText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump take part in view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * When loadingMore is false, a new adapter replaces any previous one and the empty state and
     * ads are set up again. After paging starts, only a data refresh is sent. Exceptions are
     * logged, not thrown.
     */
    public void setupAdapter() {
        try {
            if (!loadingMore) {
                adapter = new HomeNewsAdapter(this, newsList, true);
                recyclerView.setAdapter(adapter);
                updateEmptyState();
                loadAds();
            } else {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        toolbar = findViewById(R.id.toolbar_pro);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        helper = new AppHelper(this);
        newsList = new ArrayList<>();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        emptyLayout = findViewById(R.id.ll_empty);
        emptyMessageView = findViewById(R.id.textView_empty_msg);
        emptyTryButton = findViewById(R.id.button_empty_try);
        emptyMessage = getString(R.string.no_news_found);

        recyclerView = findViewById(R.id.rv_profile);
        profileImage = findViewById(R.id.iv_prof);
        progressBar = findViewById(R.id.progressBar_prof);

        emailText = findViewById(R.id.tv_prof_email);
        mobileText = findViewById(R.id.tv_prof_mobile);

        notLoggedText = findViewById(R.id.textView_notlog);
        helloText = findViewById(R.id.tv_details_hello);
        // The greeting uses the cached user name before the profile request returns.
        helloText.setText(getString(R.string.hello) + " " + AppConfig.user.getName() + ",");

        LinearLayout adView = findViewById(R.id.ll_adView);
        helper.showBannerAd(adView);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        EndlessScrollListener scrollListener = new EndlessScrollListener(layoutManager) {

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!reachedEnd) {
                    // A zero-delay post on the main thread starts the load after the current
                    // scroll callback has returned.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingMore = true;
                            loadUploadedNews();
                        }
                    }, 0);
                } else {
                    // Once the end is reached, only the adapter's footer spinner is hidden.
                    adapter.hideProgressBar();
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        emptyTryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry button reloads the current page, resetting reachedEnd.
                loadUploadedNews();
            }
        });

        addNewsButton = findViewById(R.id.btn_details_add_news);
        applyButton = findViewById(R.id.btn_profile_apply_reporter);

        if (AppConfig.user != null && !AppConfig.user.getId().equals("")) {
            if (AppConfig.user.isReporter()) {
                addNewsButton.setVisibility(View.VISIBLE);
                // A reporter's profile load waits for a network check, but a non-reporter's below
                // calls loadUserProfile directly.
                if (helper.isNetworkAvailable()) {
                    loadUserProfile();
                } else {
                    showNotLoggedText(true, getString(R.string.err_internet_not_conn));
                }
            } else {
                addNewsButton.setVisibility(View.GONE);
                loadUserProfile();
                applyButton.setVisibility(View.VISIBLE);
                applyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A "normal" login applies at once without credentials; every other login
                        // type first collects an email and password in the admin dialog.
                        if (AppConfig.user.getLoginType().equals("normal")) {
                            sendReporterRequest("", "");
                        } else {
                            showAdminDialog();
                        }
                    }
                });
            }
        } else {
            showNotLoggedText(true, getString(R.string.not_log));
        }

        // The listener is attached in every case, but the button is visible only for reporters.
        addNewsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(ProfileActivity.this, UploadsNewsActivity.class);
                startActivity(in);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * A sticky main-thread subscriber, so an event posted while another screen was in front is
     * delivered when onStart registers again. The list is replaced by the NewsCache contents. The
     * sticky event is removed in both branches so it is not delivered again on the next
     * registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDelete(MessageEvent event) {
        try {
            newsList.clear();
            newsList.addAll(NewsCache.getInstance().getNewsList());
            adapter.notifyDataSetChanged();
            EventBusHelper.getBus().removeStickyEvent(event);
        } catch (Exception e) {
            EventBusHelper.getBus().removeStickyEvent(event);
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.item_profile_edit:
                startActivity(new Intent(ProfileActivity.this, ProfileEditActivity.class));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // ProfileEditActivity sets this flag after a successful save. Clearing it before
        // refreshing means each save updates the header once.
        if (AppConfig.isProfileUpdated) {
            AppConfig.isProfileUpdated = false;
            refreshProfileInfo();
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here, with the matching unregister in onStop, limits event delivery to while
        // the activity is visible.
        EventBusHelper.getBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusHelper.getBus().unregister(this);
        super.onStop();
    }

    /**
     * Always hides the spinner. A non-empty list, null ad slots included, shows the recycler;
     * otherwise the current emptyMessage is shown.
     */
    public void updateEmptyState() {
        progressBar.setVisibility(View.GONE);
        if (newsList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyMessageView.setText(emptyMessage);
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    public void refreshProfileInfo() {
        mobileText.setText(AppConfig.user.getMobile());
        emailText.setText(AppConfig.user.getEmail());
        helloText.setText(getString(R.string.hello) + " " + AppConfig.user.getName() + ",");

        // An empty image name leaves the view showing whatever image it already had.
        if (!AppConfig.user.getImage().equals("")) {
            Picasso.get().load(helper.getImageUrl(AppConfig.user.getImage(), "profile")).placeholder(R.drawable.placeholder_prof).into(profileImage);
        }
    }
}
