/*
 * Feeds a RecyclerView with news rows, native ad slots and one trailing loading spinner, all
 * driven by a single list in which null entries stand for ad slots. getItemViewType picks the row
 * kind, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it and wires
 * the news row's favourite, open, play and share taps. Ads arrive from outside through addAdmobAd
 * or setAdsManager; each sets adsLoaded, so ad rows bound afterwards get filled from AdMob or the
 * Facebook manager, depending on AppConfig.adNetwork. Favourite toggles go to the server through
 * StatusTask and, on success, update the item and redraw its row. destroyAdmobAds releases the
 * held AdMob ads when the owner calls it.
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
import com.dorvaza.interfaces.TaskListener;
import com.dorvaza.interfaces.NewsClickListener;
import com.dorvaza.items.NewsItem;
import com.dorvaza.tasks.StatusTask;
import com.dorvaza.utils.AppConfig;
import com.dorvaza.utils.AppHelper;
import com.dorvaza.utils.BubbleInterpolator;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class HomeNewsAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int noPosition = RecyclerView.NO_POSITION;
    private AppHelper appHelper;
    private Context context;
    /**
     * Backing list shared with the caller by reference; a null element marks an ad slot, and the
     * index one past its end is the spinner row.
     */
    private ArrayList<NewsItem> newsList;
    private ArrayList<NewsItem> newsListCopy;
    /**
     * Stays false until the first ad source arrives; while false, ad rows stay empty, and a holder
     * bound in that state is filled only when it is bound again.
     */
    private Boolean adsLoaded = false;
    /**
     * Every AdMob ad handed in so far; ad rows pick from it at random, and destroyAdmobAds
     * destroys its contents.
     */
    private List<UnifiedNativeAd> admobAds = new ArrayList<>();
    /**
     * Cache of Facebook ads taken from adsManager; once it holds five, ad rows pick from its first
     * five instead of asking the manager again.
     */
    private ArrayList<NativeAd> fbAds = new ArrayList<>();
    private NativeAdsManager adsManager;

    /**
     * Handed to AppHelper at construction; on a click it stores the chosen index and item in
     * AppConfig for NewsDetailsActivity to read, and opens it with isuser set to false.
     */
    private NewsClickListener itemClickListener = new NewsClickListener() {

        @Override
        public void onItemClick(int position, String type) {
            AppConfig.selectedPosition = position;
            AppConfig.selectedNews = newsList.get(position);

            Intent intent = new Intent(context, NewsDetailsActivity.class);
            intent.putExtra("isuser", false);
            context.startActivity(intent);
        }

    };

    /**
     * The list is kept by reference, not copied, so the caller's later additions show up after a
     * notify call.
     */
    public HomeNewsAdapter2(Context context, ArrayList<NewsItem> newsList) {
        this.newsList = newsList;
        this.context = context;
        this.newsListCopy = newsList;
        appHelper = new AppHelper(context, itemClickListener);
    }

    /**
     * Plays the bubble animation on the favourite icon through BubbleInterpolator; it runs only
     * when a logged-in user taps the icon.
     */
    private void animateBubble(ImageView img_fav) {
        Animation myAnim = AnimationUtils.loadAnimation(context, R.anim.bubble);
        BubbleInterpolator interpolator = new BubbleInterpolator(0.12, 40);
        myAnim.setInterpolator(interpolator);
        img_fav.startAnimation(myAnim);
    }

    /**
     * Shows the play icon only for items whose type is exactly "video"; the type must not be null,
     * since equals is called on it.
     */
    private void setVideoVisibility(ImageView imageView, int pos) {
        if (newsList.get(pos).getType().equals("video")) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Three kinds of type: -1 for the spinner, -2 or lower for ad slots, and the position itself
     * for news rows. With a list of 10, position 10 gives -1 and a news item at 4 gives 4.
     */
    @Override
    public int getItemViewType(int position) {
        if (isLoadingPosition(position))
            return -1;
        if (newsList.get(position) == null) {
            // A null entry marks an ad slot. Its type lies below the spinner's so that
            // onCreateViewHolder inflates the ad layout for it. For example, a null at position 3
            // gets type -5.
            return -2 - position;
        }
        // Each news row gets its own type, so the RecyclerView reuses a news holder only for the
        // very same position.
        return position;

    }

    /**
     * The sign of viewType alone chooses the layout: -1 spinner, anything below it an ad slot,
     * zero or more a news row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false);
            return new ProgressHolder(view);
        } else if (viewType < -1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ads, parent, false);
            return new AdHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_newsbycat, parent, false);
            return new NewsHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // All data comes from newsList at the bound position; the cover image loads asynchronously
        // through Picasso, showing the placeholder until it arrives.
        if (holder instanceof NewsHolder) {
            final NewsHolder myHolder = (NewsHolder) holder;

            myHolder.titleView.setTypeface(appHelper.getTypeface());

            setVideoVisibility(myHolder.playButton, position);

            appHelper.setFavouriteIcon(newsList.get(position).isFavourite(), myHolder.favouriteButton);

            myHolder.categoryView.setText(newsList.get(position).getCategoryName());
            myHolder.titleView.setText(newsList.get(position).getTitle());
            myHolder.dateView.setText(newsList.get(position).getDate());

            String imageUrl = appHelper.getImageUrl(newsList.get(position).getImage(), "header");
            Picasso.get()
                    .load(imageUrl)
                    .placeholder(R.drawable.placeholder_news)
                    .into(myHolder.coverImage);

            // This listener uses the position captured at bind time, while the three below read
            // holder.getAdapterPosition() at click time.
            myHolder.favouriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logged-out users are sent to LoginActivity with "from" set to "app" instead
                    // of toggling.
                    if (AppConfig.isLogged) {
                        animateBubble(myHolder.favouriteButton);
                        toggleFavourite(newsList.get(position).getId(), position, myHolder.favouriteButton);
                    } else {
                        Intent i = new Intent(context, LoginActivity.class);
                        i.putExtra("from", "app");
                        context.startActivity(i);
                    }
                }
            });

            myHolder.newsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appHelper.handleNewsClick(holder.getAdapterPosition(), "");
                }
            });

            myHolder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appHelper.playVideo(newsList.get(holder.getAdapterPosition()).getVideoUrl());
                }
            });

            myHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appHelper.shareNews(newsList.get(holder.getAdapterPosition()));
                }
            });

        } else if (holder instanceof AdHolder) {
            // Ad rows need adsLoaded; the try block also catches failures such as a null
            // adsManager or a context that is not an Activity.
            if (adsLoaded) {
                try {
                    final AdHolder adHolder = (AdHolder) holder;
                    // An ad already placed in the container is kept on rebind, so a row that
                    // scrolls back keeps its ad rather than drawing a new one.
                    if (adHolder.adContainer.getChildCount() == 0) {
                        // Any value other than "admob" takes the Facebook path.
                        if (AppConfig.adNetwork.equals("admob")) {
                            // An empty AdMob list leaves the slot empty; with three ads loaded,
                            // nextInt(3) picks index 0, 1 or 2.
                            if (admobAds.size() >= 1) {
                                Random random = new Random();
                                int pos = random.nextInt(admobAds.size());
                                UnifiedNativeAdView adView = (UnifiedNativeAdView) ((Activity) context).getLayoutInflater()
                                        .inflate(R.layout.layout_native_ad_admob, null);
                                bindAdmobAd(admobAds.get(pos), adView);
                                adHolder.adContainer.removeAllViews();
                                adHolder.adContainer.addView(adView);
                                adHolder.adContainer.setVisibility(View.VISIBLE);
                            }

                        } else {
                            // Inflated with a null parent, so the layout's root layout params are
                            // not applied until it is added to adContainer.
                            final LinearLayout adView = (LinearLayout) ((Activity) context).getLayoutInflater()
                                    .inflate(R.layout.layout_native_ad_fb, null);
                            com.facebook.ads.MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                            TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                            TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                            TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                            TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                            Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
                            AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                            LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                            final LinearLayout adUnit = adView.findViewById(R.id.ad_unit);
                            NativeAd nextNativeAd;

                            // With five or more cached, nextInt(5) chooses among indexes 0 to 4
                            // only, so ads cached after the fifth are never shown.
                            if (fbAds.size() >= 5) {
                                Random random = new Random();
                                int pos = random.nextInt(5);
                                nextNativeAd = fbAds.get(pos);
                            } else {
                                // adsManager must already be set through setAdsManager, or this
                                // call fails and the exception is caught below. Only real ads are
                                // cached.
                                nextNativeAd = adsManager.nextNativeAd();
                                if (nextNativeAd != null) {
                                    fbAds.add(nextNativeAd);
                                }
                            }
                            // A null ad leaves the slot empty; the holder is then filled on its
                            // next bind, since its container still has no children.
                            if (nextNativeAd != null) {

                                // Set the Text.
                                nativeAdTitle.setText(nextNativeAd.getAdvertiserName());
                                nativeAdBody.setText(nextNativeAd.getAdBodyText());
                                nativeAdSocialContext.setText(nextNativeAd.getAdSocialContext());
                                sponsoredLabel.setText(nextNativeAd.getSponsoredTranslation());
                                nativeAdCallToAction.setText(nextNativeAd.getAdCallToAction());
                                nativeAdCallToAction.setVisibility(nextNativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

                                // Inserted at index 0 so the choices icon comes first in its
                                // container.
                                AdChoicesView adChoicesView = new AdChoicesView(context, nextNativeAd, true);
                                adChoicesContainer.addView(adChoicesView, 0);

                                // Register the icon, media and call-to-action views to listen for clicks.
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(nativeAdIcon);
                                clickableViews.add(nativeAdMedia);
                                clickableViews.add(nativeAdCallToAction);
                                // The whole item view is registered as the ad's container, while
                                // only the icon, media and call-to-action views take clicks.
                                nextNativeAd.registerViewForInteraction(adHolder.itemView, nativeAdMedia, nativeAdIcon,
                                        clickableViews);

                                adHolder.adContainer.addView(adView);

                            }

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        } else {
            // A count of 1 means newsList is empty and only the spinner row exists, so the spinner
            // is hidden.
            if (getItemCount() == 1) {
                ProgressHolder.progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Must run before a Facebook ad row binds with fewer than five ads cached, since that path
     * calls adsManager directly.
     */
    public void setAdsManager(NativeAdsManager adsmanager) {
        this.adsManager = adsmanager;
        adsLoaded = true;
    }

    /**
     * Ads accumulate; nothing here removes them, so each call widens the random pool.
     */
    public void addAdmobAd(UnifiedNativeAd ad) {
        admobAds.add(ad);
        adsLoaded = true;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the loading spinner, so an empty list still yields one row.
        return newsList.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * True only for the index one past the list's end, where the spinner sits.
     */
    private boolean isLoadingPosition(int position) {
        return position == newsList.size();
    }

    /**
     * progressBar is static and set only in the ProgressHolder constructor, so this acts on the
     * most recently created spinner and needs one to have been created.
     */
    public void hideProgressBar() {
        ProgressHolder.progressBar.setVisibility(View.GONE);
    }

    /**
     * Asset views are registered on the ad view first so its getters return them; setNativeAd runs
     * last, once every asset is filled.
     */
    private void bindAdmobAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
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

        // Missing text assets go INVISIBLE, keeping their space in the layout; a missing icon goes
        // GONE instead and frees its space.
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

        adView.setNativeAd(nativeAd);
    }

    /**
     * Destroys every held AdMob ad; an exception stops the loop at that ad and is only printed,
     * and the list itself is not cleared.
     */
    public void destroyAdmobAds() {
        try {
            for (int i = 0; i < admobAds.size(); i++) {
                admobAds.get(i).destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends a "favourite_news" request with the item id and AppConfig.user's id; callers reach
     * here only while AppConfig.isLogged is set.
     */
    private void toggleFavourite(final String newsId, final int pos, final ImageView iv_fav) {

        if (appHelper.isNetworkAvailable()) {
            StatusTask task = new StatusTask(new TaskListener() {

                @Override
                public void onStart() {
                }

                @Override
                public void onEnd(String result, String fav, String msg) {
                    // Only a result of "1" changes anything; the new state follows fav, where "1"
                    // means favourite and any other value means not, and the item, icon and row
                    // are updated before the server's message is shown.
                    if (result.equals("1")) {
                        if (fav.equals("1")) {
                            newsList.get(pos).setFavourite(true);
                        } else {
                            newsList.get(pos).setFavourite(false);
                        }
                        appHelper.setFavouriteIcon(newsList.get(pos).isFavourite(), iv_fav);
                        // Rebinding the row redraws it from the updated item, so the icon state
                        // holds after the holder is bound again.
                        notifyItemChanged(pos);
                        appHelper.showToast(msg);
                    }
                }
            }, appHelper.getAPIRequest("favourite_news", 0, "", newsId, "",
                    "", "", "", "", "", "", "",
                    AppConfig.user.getId(), "", null, null));
            task.execute();
        } else {
            // Without a network no request is sent and the favourite state stays as it was.
            appHelper.showToast(context.getString(R.string.err_internet_not_conn));
        }

    }

    /**
     * Holds the views of one news row, looked up once when the holder is created so binding does
     * not search the layout again.
     */
    class NewsHolder extends RecyclerView.ViewHolder {

        TextView titleView, dateView;
        TextView categoryView;
        RoundedImageView coverImage;
        ImageView favouriteButton, playButton;
        FloatingActionButton shareButton;
        RelativeLayout newsLayout;

        NewsHolder(View itemView) {
            super(itemView);

            newsLayout = itemView.findViewById(R.id.rl_news);
            titleView = itemView.findViewById(R.id.tv_home_news_title);
            dateView = itemView.findViewById(R.id.tv_home_news_date);
            categoryView = itemView.findViewById(R.id.tv_home_news_cat);
            coverImage = itemView.findViewById(R.id.imageView_home_latest);
            favouriteButton = itemView.findViewById(R.id.iv_home_news_fav);
            playButton = itemView.findViewById(R.id.iv_home_news_play);
            shareButton = itemView.findViewById(R.id.fab_home_news_share);

        }
    }

    private static class ProgressHolder extends RecyclerView.ViewHolder {

        /**
         * Static, so every spinner holder writes to the same field and the last one created wins;
         * this lets hideProgressBar reach it without a holder.
         */
        private static CircularProgressBar progressBar;

        private ProgressHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
        }

    }

    private static class AdHolder extends RecyclerView.ViewHolder {
        /**
         * Empty until onBindViewHolder adds an ad view; its child count is how the adapter tells
         * whether this slot is already filled.
         */
        private RelativeLayout adContainer;

        private AdHolder(View v) {
            super(v);
            adContainer = v.findViewById(R.id.rl_native_ad);
        }
    }
}
