/*
 * Feeds a RecyclerView with a news list that can hold null slots for native ads, plus one loader
 * row at the end. getItemViewType turns each position into a code, onCreateViewHolder turns that
 * code into a news, ad or spinner holder, and onBindViewHolder fills the holder. News rows are
 * filled from NewsItem fields; ad rows use AdMob or Facebook native ads that the host passes in
 * through addAdmobAd or setAdsManager. Taps on a news row go to AppHelper, which is built with
 * this adapter's click listener; that listener copies the list into NewsCache and opens
 * NewsDetailsActivity. The favourite button sends a request through StatusTask and redraws the row
 * when the reply comes back.
 */
package com.dorvaza.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.TooltipCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.infelte.radioac.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.dorvaza.allinonenewsapp.LoginActivity;
import com.dorvaza.allinonenewsapp.NewsDetailsActivity;
import com.dorvaza.interfaces.NewsClickListener;
import com.dorvaza.interfaces.TaskListener;
import com.dorvaza.items.NewsItem;
import com.dorvaza.tasks.StatusTask;
import com.dorvaza.utils.AppConfig;
import com.dorvaza.utils.AppHelper;
import com.dorvaza.utils.BubbleInterpolator;
import com.dorvaza.utils.NewsCache;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class HomeNewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // region ProgressHolder
    private static class ProgressHolder extends RecyclerView.ViewHolder {
        /**
         * Static, so every ProgressHolder shares one field: each new holder overwrites it.
         * hideProgressBar and the empty-list bind therefore act on the bar of the most recently
         * built holder.
         */
        private static CircularProgressBar progressBar;

        private ProgressHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }
    // endregion

    // region NewsHolder
    class NewsHolder extends RecyclerView.ViewHolder {
        RelativeLayout newsLayout;
        TextView titleView, dateView, categoryView;
        RoundedImageView imageView;
        ImageView favButton, playButton, approvedIcon;
        FloatingActionButton shareButton;

        NewsHolder(View view) {
            super(view);
            this.newsLayout = view.findViewById(R.id.rl_news);
            this.titleView = view.findViewById(R.id.tv_home_news_title);
            this.dateView = view.findViewById(R.id.tv_home_news_date);
            this.categoryView = view.findViewById(R.id.tv_home_news_cat);
            this.imageView = view.findViewById(R.id.imageView_home_latest);
            this.favButton = view.findViewById(R.id.iv_home_news_fav);
            this.playButton = view.findViewById(R.id.iv_home_news_play);
            this.shareButton = view.findViewById(R.id.fab_home_news_share);
            this.approvedIcon = view.findViewById(R.id.iv_home_news_approved);
            // Reads the outer adapter's context, which is why this holder is an inner class while
            // the other two holders are static.
            TooltipCompat.setTooltipText(approvedIcon, context.getString(R.string.approved));
        }
    }
    // endregion

    // region AdHolder
    private static class AdHolder extends RecyclerView.ViewHolder {
        /**
         * Starts empty. onBindViewHolder fills it only while it has no children, so a recycled ad
         * holder keeps the ad it already shows.
         */
        private RelativeLayout adContainer;

        private AdHolder(View view) {
            super(view);
            adContainer = view.findViewById(R.id.rl_native_ad);
        }
    }
    // endregion

    private Context context;
    private ArrayList<NewsItem> items;
    private final int selectedPosition = -1;
    /**
     * adsReady turns true when either ad source arrives, and ad rows stay blank until then. isUser
     * controls the approved badge and is passed on to the details screen.
     */
    private Boolean adsReady = false, isUser;
    private AppHelper helper;
    /**
     * AdMob ads handed in by the host. Each ad row picks one at random, and destroyAdmobAds
     * releases them.
     */
    private List<UnifiedNativeAd> unifiedAds = new ArrayList<>();
    /**
     * Facebook ads taken from adsManager and kept so that, once five exist, ad rows reuse them
     * instead of asking the manager again.
     */
    private ArrayList<NativeAd> fbAds = new ArrayList<>();
    private NativeAdsManager adsManager;
    private ArrayList<NewsItem> newsList;

    /**
     * items and newsList both refer to the caller's own list, so changes the caller makes to it
     * appear here once a notify method is called.
     */
    public HomeNewsAdapter(Context context, ArrayList<NewsItem> items, Boolean isUser) {

        this.newsList = items;
        this.context = context;
        this.items = items;
        this.isUser = isUser;
        // newsClickListener is set by a field initializer, which runs before this constructor
        // body, so it is already non-null when handed to AppHelper.
        this.helper = new AppHelper(context, newsClickListener);
    }

    /**
     * Stores the tapped item and a copy of the whole list in static AppConfig and NewsCache before
     * it starts the details screen; only isUser goes into the intent. The type argument is not
     * used.
     */
    private NewsClickListener newsClickListener = new NewsClickListener() {
        @Override
        public void onItemClick(int position, String type) {
            AppConfig.selectedPosition = position;
            AppConfig.selectedNews = newsList.get(position);
            // Clearing first and then adding all items makes the cached list match this adapter's
            // rows exactly, null ad slots included.
            NewsCache.getInstance().getNewsList().clear();
            NewsCache.getInstance().getNewsList().addAll(newsList);
            Intent i = new Intent(context, NewsDetailsActivity.class);
            i.putExtra("isuser", isUser);
            context.startActivity(i);
        }
    };

    private void animateBubble(ImageView btn) {
        final Animation myAnim = AnimationUtils.loadAnimation(context, R.anim.bubble);
        BubbleInterpolator interpolator = new BubbleInterpolator(0.12, 40);
        myAnim.setInterpolator(interpolator);
        btn.startAnimation(myAnim);
    }

    private void showVideoIcon(ImageView playButton, int position) {
        // Shows the play icon only when the type equals "video" exactly. Any other value,
        // including a different letter case, hides it with GONE.
        playButton.setVisibility(newsList.get(position).getType().equals("video") ? View.VISIBLE : View.GONE);
    }

    /**
     * First registers each asset view with the ad view, then fills or hides each one depending on
     * whether the ad supplies that asset. Missing text, price, store, rating and advertiser assets
     * use INVISIBLE, so the layout keeps its size. A missing icon uses GONE and frees its space.
     */
    private void populateAdmobView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        adView.setMediaView(adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Links the ad to the view only after every asset view has been registered and filled.
        adView.setNativeAd(nativeAd);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // These checks mirror getItemViewType: -1 inflates the spinner and values below it
        // inflate the ad container. Changing one side without the other gives a row the wrong
        // holder.
        if (viewType == -1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false);
            return new ProgressHolder(view);
        } else if (viewType < -1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ads, parent, false);
            return new AdHolder(itemView);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_newsbycat, parent, false);
        return new NewsHolder(view);
    }

    @Override
    public int getItemCount() {
        // Adds one row for the loader after the news. With four news items the count is five, and
        // position 4 is the spinner.
        return newsList.size() + 1;
    }

    private boolean isLoaderPosition(int position) {
        return position == newsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isLoaderPosition(position)) {
            return -1;
        } else if (newsList.get(position) == null) {
            return -2 - position;
        }
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when rows shift.
        return position;
    }

    public void setAdsManager(NativeAdsManager adsManager) {
        this.adsManager = adsManager;
        // Ad rows bound before either setter was called stay empty until they are bound again.
        adsReady = true;
    }

    public void addAdmobAd(UnifiedNativeAd ad) {
        unifiedAds.add(ad);
        adsReady = true;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof NewsHolder) {

            // The approved badge appears only when the adapter was built for a user and the item
            // is approved. Otherwise it is GONE, so a recycled view does not keep a stale badge.
            if (isUser && newsList.get(position).isApproved()) {
                ((NewsHolder) holder).approvedIcon.setVisibility(View.VISIBLE);
            } else {
                ((NewsHolder) holder).approvedIcon.setVisibility(View.GONE);
            }

            ((NewsHolder) holder).titleView.setTypeface(helper.getTypeface());

            showVideoIcon(((NewsHolder) holder).playButton, position);
            helper.setFavouriteIcon(newsList.get(position).isFavourite(), ((NewsHolder) holder).favButton);

            ((NewsHolder) holder).categoryView.setText(newsList.get(position).getCategoryName());
            ((NewsHolder) holder).titleView.setText(newsList.get(position).getTitle());
            ((NewsHolder) holder).dateView.setText(newsList.get(position).getDate());

            String imgPath = helper.getImageUrl(newsList.get(position).getImage(), "header");
            // Picasso shows the placeholder until the header-variant image URL built by the helper
            // has loaded.
            Picasso.get().load(imgPath).placeholder(R.drawable.placeholder_news).into(((NewsHolder) holder).imageView);

            ((NewsHolder) holder).favButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a login, the tap opens LoginActivity instead of toggling.
                    // toggleFavourite needs AppConfig.user for its id.
                    if (AppConfig.isLogged) {
                        animateBubble(((NewsHolder) holder).favButton);
                        // Uses the position captured at bind time, while the row, play and share
                        // listeners read getAdapterPosition when clicked.
                        toggleFavourite(newsList.get(position).getId(), position, ((NewsHolder) holder).favButton);
                    } else {
                        Intent i = new Intent(context, LoginActivity.class);
                        i.putExtra("from", "app");
                        context.startActivity(i);
                    }
                }
            });

            ((NewsHolder) holder).newsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the current adapter position to the helper, which was constructed
                    // with newsClickListener.
                    helper.handleNewsClick(holder.getAdapterPosition(), "");
                }
            });

            ((NewsHolder) holder).playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helper.playVideo(newsList.get(holder.getAdapterPosition()).getVideoUrl());
                }
            });

            ((NewsHolder) holder).shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helper.shareNews(newsList.get(holder.getAdapterPosition()));
                }
            });

        } else if (holder instanceof AdHolder) {
            if (adsReady) {
                try {
                    if (((AdHolder) holder).adContainer.getChildCount() == 0) {
                        // An adNetwork value of "admob" selects the AdMob path; any other value
                        // uses the Facebook ads manager.
                        if (AppConfig.adNetwork.equals("admob")) {
                            if (unifiedAds.size() >= 1) {
                                Random random = new Random();
                                // Any loaded ad may be picked: with three, the index is 0, 1 or 2.
                                int index = random.nextInt(unifiedAds.size());

                                UnifiedNativeAdView adView = (UnifiedNativeAdView) ((Activity) context).getLayoutInflater().inflate(R.layout.layout_native_ad_admob, null);
                                populateAdmobView(unifiedAds.get(index), adView);

                                ((AdHolder) holder).adContainer.removeAllViews();
                                ((AdHolder) holder).adContainer.addView(adView);
                                ((AdHolder) holder).adContainer.setVisibility(View.VISIBLE);
                            }
                        } else {
                            LinearLayout nativeAdLayout = (LinearLayout) ((Activity) context).getLayoutInflater().inflate(R.layout.layout_native_ad_fb, null);

                            com.facebook.ads.MediaView nativeAdIcon = nativeAdLayout.findViewById(R.id.native_ad_media);
                            TextView nativeAdTitle = nativeAdLayout.findViewById(R.id.native_ad_title);
                            TextView nativeAdBody = nativeAdLayout.findViewById(R.id.native_ad_body);
                            TextView nativeAdSocialContext = nativeAdLayout.findViewById(R.id.native_ad_social_context);
                            TextView sponsoredLabel = nativeAdLayout.findViewById(R.id.native_ad_sponsored_label);
                            Button nativeAdCallToAction = nativeAdLayout.findViewById(R.id.native_ad_call_to_action);

                            AdIconView nativeAdIconView = nativeAdLayout.findViewById(R.id.native_ad_icon);

                            LinearLayout adChoicesContainer = nativeAdLayout.findViewById(R.id.ad_choices_container);

                            LinearLayout nativeAdContainer = nativeAdLayout.findViewById(R.id.ad_unit);
                            NativeAd nativeAd;
                            // Reuse one of the first five loaded ads once enough are cached
                            if (fbAds.size() >= 5) {
                                nativeAd = fbAds.get(new Random().nextInt(5));
                            } else {
                                // Below five cached ads, a new ad is taken from the manager and
                                // cached. A null result leaves the row empty and the cache
                                // unchanged. Ads are added only here, so fbAds never holds more
                                // than five.
                                nativeAd = adsManager.nextNativeAd();
                                if (nativeAd != null) {
                                    fbAds.add(nativeAd);
                                }
                            }

                            if (nativeAd != null) {
                                // Set the Text.
                                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                                nativeAdBody.setText(nativeAd.getAdBodyText());
                                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                                sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
                                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                                nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

                                // Add the AdChoices icon
                                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                                // Inserted at index 0, so the AdChoices view comes before anything
                                // else in its container.
                                adChoicesContainer.addView(adChoicesView, 0);

                                // Register the icon, media and call-to-action views to listen for clicks.
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(nativeAdIconView);
                                clickableViews.add(nativeAdIcon);
                                clickableViews.add(nativeAdCallToAction);

                                // Registers the row's itemView along with the media and icon
                                // views, and passes clickableViews as the list of views that
                                // respond to taps.
                                nativeAd.registerViewForInteraction(holder.itemView, nativeAdIcon, nativeAdIconView, clickableViews);
                                ((AdHolder) holder).adContainer.addView(nativeAdLayout);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure while building an ad is printed and the row is left as it was,
                    // so one bad ad does not stop the rest of the list from binding.
                    e.printStackTrace();
                }
            }
        } else if (getItemCount() == 1) {
            // Reached only for the loader row when the news list is empty (count 1), so an empty
            // list shows no spinner.
            ProgressHolder.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the favourite request for newsId. A result code of "1" sets the item's flag from
     * fav_status ("1" means favourite, anything else means not), redraws the icon, rebinds row pos
     * and shows the server's message. Any other result code changes nothing. pos is the bind-time
     * position, so the flag goes to whatever item is at that index when the reply arrives.
     */
    private void toggleFavourite(final String newsId, final int pos, final ImageView imageView) {

        if (helper.isNetworkAvailable()) {
            StatusTask mTask = new StatusTask(new TaskListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onEnd(String result_code, String fav_status, String msg) {

                    if (result_code.equals("1")) {
                        if (fav_status.equals("1")) {
                            newsList.get(pos).setFavourite(true);
                        } else {
                            newsList.get(pos).setFavourite(false);
                        }

                        helper.setFavouriteIcon(newsList.get(pos).isFavourite(), imageView);

                        // Rebinding the row runs onBindViewHolder again, which sets the icon from
                        // the updated flag even if this holder has since been recycled for another
                        // row.
                        notifyItemChanged(pos);
                        helper.showToast(msg);
                    }
                }
            }, helper.getAPIRequest("favourite_news", 0, "", newsId, "", "", "", "", "", "", "", "", AppConfig.user.getId(), "", null, null));
            mTask.execute();
        } else {
            // With no network, only a toast is shown and no request is sent.
            helper.showToast(context.getString(R.string.err_internet_not_conn));
        }
    }

    public void hideProgressBar() {
        // Acts on the shared static bar, which belongs to the most recently created
        // ProgressHolder.
        ProgressHolder.progressBar.setVisibility(View.GONE);
    }

    /**
     * Destroys each AdMob ad in list order. The list itself is not cleared, so the ads stay in
     * unifiedAds afterwards.
     */
    public void destroyAdmobAds() {
        try {
            for (int i = 0; i < unifiedAds.size(); i++) {
                UnifiedNativeAd unifiedAd = unifiedAds.get(i);
                unifiedAd.destroy();
            }
        } catch (Exception e) {
            // The try wraps the whole loop, so an exception stops it at the first failing ad, and
            // later ads are not destroyed.
            e.printStackTrace();
        }
    }

}
