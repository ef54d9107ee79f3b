/*
 * Shows a news list mixed with native ad slots and a trailing progress footer in a RecyclerView.
 * newsList holds NewsItem rows plus null entries that mark ad slots; getItemViewType splits
 * positions into footer, ad and news types, and onCreateViewHolder inflates a matching holder. Ads
 * arrive from outside through setAdsManager (Facebook Audience Network) or addAdmobAd (AdMob),
 * either of which marks ads as loaded, and AppConfig.adNetwork picks which source a slot draws
 * from. News rows bind like the home list, with favourite, share, play and details actions. The
 * footer's progress bar is hidden through a static field shared by all footer holders.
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
import com.dorvaza.interfaces.NewsClickListener;
import com.dorvaza.interfaces.TaskListener;
import com.dorvaza.items.NewsItem;
import com.dorvaza.tasks.StatusTask;
import com.dorvaza.utils.AppConfig;
import com.dorvaza.utils.AppHelper;
import com.dorvaza.utils.BubbleInterpolator;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class NewsWithAdsAdapter extends RecyclerView.Adapter {

    private final int selectedPosition = -1;
    private NewsClickListener itemClickListener;
    private ArrayList<NewsItem> newsList, displayList;
    private Context context;
    private AppHelper newsUtils;
    private NativeAdsManager adsManager;
    /**
     * Set to true by either ad setter and never cleared; until then ad slots bind with nothing in
     * them.
     */
    private Boolean adsLoaded = false;
    /**
     * AdMob ads handed in through addAdmobAd, kept so that slots can pick among them at random.
     */
    private List<UnifiedNativeAd> admobAds = new ArrayList<>();
    /**
     * Facebook ads drawn from adsManager; one is added only while fewer than five are held, so
     * this never holds more than five.
     */
    private ArrayList<NativeAd> fbAds = new ArrayList<>();

    public NewsWithAdsAdapter(Context context, ArrayList<NewsItem> feedItems) {
        // When called, it stores the position and the newsList item in AppConfig and opens
        // NewsDetailsActivity with isuser false, so the position must point at a news item, not at
        // an ad slot's null entry.
        itemClickListener = new NewsClickListener() {
            @Override
            public void onItemClick(int position, String contentType) {
                AppConfig.selectedPosition = position;
                AppConfig.selectedNews = newsList.get(position);
                Intent intent = new Intent(NewsWithAdsAdapter.this.context, NewsDetailsActivity.class);
                intent.putExtra("isuser", false);
                NewsWithAdsAdapter.this.context.startActivity(intent);
            }
        };
        this.newsList = feedItems;
        this.context = context;
        this.displayList = newsList;
        newsUtils = new AppHelper(context, itemClickListener);
    }

    private void startBubbleAnimation(ImageView imageView) {
        Animation myAnim = AnimationUtils.loadAnimation(context, R.anim.bubble);
        BubbleInterpolator interpolator = new BubbleInterpolator(0.12, 40);
        myAnim.setInterpolator(interpolator);
        imageView.startAnimation(myAnim);
    }

    private void setVideoIconVisibility(ImageView playButton, int position) {
        // Only items whose type is exactly "video" show the play button.
        int visibility = View.GONE;
        if (newsList.get(position).getType().equals("video"))
            visibility = View.VISIBLE;

        playButton.setVisibility(visibility);
    }

    /**
     * Wires each asset view from layout_native_ad_admob into the UnifiedNativeAdView and fills it
     * from the ad. setNativeAd is called only at the end, so the view already knows its assets
     * when the ad is attached. Missing text assets become INVISIBLE and keep their space, while a
     * missing icon becomes GONE and frees it.
     */
    private void populateAdmobAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Set the media view.
        adView.setMediaView(adView.findViewById(R.id.ad_media));

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // Hide the optional assets the ad does not provide.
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

        // Attach the populated ad to its view.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Needs a network and a non-null AppConfig.user, whose id goes into the favourite_news
     * request; the only caller runs it only when AppConfig.isLogged is true.
     */
    private void toggleFavourite(final String id, final int position, final ImageView favButton) {
        if (newsUtils.isNetworkAvailable()) {
            StatusTask task = new StatusTask(new TaskListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onEnd(String result, String status, String message) {
                    // Only a result of "1" changes state. Status "1" means the item is now a
                    // favourite, and anything else means it is not.
                    if (result.equals("1")) {
                        if (status.equals("1"))
                            newsList.get(position).setFavourite(true);
                        else
                            newsList.get(position).setFavourite(false);

                        newsUtils.setFavouriteIcon(newsList.get(position).isFavourite(), favButton);
                        // Rebinding the row makes the icon and any other bound fields match the
                        // item's new favourite state.
                        notifyItemChanged(position);
                        newsUtils.showToast(message);
                    }
                }
            }, newsUtils.getAPIRequest("favourite_news", 0, "", id,
                    "", "", "", "", "", "", "", "", AppConfig.user.getId(), "", null, null));
            task.execute();
        } else
            newsUtils.showToast(context.getString(R.string.err_internet_not_conn));
    }

    /**
     * -1 marks the footer. Ad slots get -2 - position and news rows get their own position, so
     * each row has its own view type and the two ranges never meet.
     */
    @Override
    public int getItemViewType(int position) {
        // Example: with 10 entries where entry 4 is null, position 10 is the footer (-1), position
        // 4 gives -6, and position 3 gives 3.
        if (isFooterPosition(position))
            return -1;
        else {
            // Null entries are ad slots; their view type is below the footer's
            return newsList.get(position) == null ? -2 - position : position;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types map back as -1 to the footer, anything below -1 to an ad slot, and 0 or more to a
        // news row, matching getItemViewType.
        if (viewType == -1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false);
            return new ProgressHolder(view);
        } else if (viewType < -1) {
            // Each ad slot has its own view type, so its holder is recycled only for that same
            // position, and an ad already placed in it can stay.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ads, parent, false);
            return new AdHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_newsbyvideo, parent, false);
            return new NewsHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // News rows need a non-null item at this position; null entries always get AdHolders
        // through their view type.
        if (viewHolder instanceof NewsHolder) {
            final NewsHolder holder = (NewsHolder) viewHolder;
            holder.titleView.setTypeface(newsUtils.getTypeface());
            setVideoIconVisibility(holder.playButton, position);
            newsUtils.setFavouriteIcon(newsList.get(position).isFavourite(), holder.favButton);
            holder.categoryView.setText(newsList.get(position).getCategoryName());
            holder.titleView.setText(newsList.get(position).getTitle());
            holder.dateView.setText(newsList.get(position).getDate());

            // The image uses the bound position, like the text fields above.
            Picasso.get().load(newsUtils.getImageUrl(newsList.get(position).getImage(), "header")).placeholder(R.drawable.placeholder_news).into(holder.imageView);

            holder.favButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logged-in users get the animation and a request for the bound position;
                    // everyone else is sent to LoginActivity.
                    if (AppConfig.isLogged) {
                        startBubbleAnimation(holder.favButton);
                        toggleFavourite(newsList.get(position).getId(), position, holder.favButton);
                    } else
                        context.startActivity(new Intent(context, LoginActivity.class)
                                .putExtra("from", "app"));

                }
            });
            holder.newsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The details, play and share handlers read the holder's current adapter
                    // position, so they act on the item shown now.
                    newsUtils.handleNewsClick(viewHolder.getAdapterPosition(), "");
                }
            });

            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    newsUtils.playVideo(newsList.get(viewHolder.getAdapterPosition()).getVideoUrl());
                }
            });
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    newsUtils.shareNews(newsList.get(viewHolder.getAdapterPosition()));
                }
            });
        } else if (viewHolder instanceof AdHolder) {
            // Nothing fills an ad slot until one of the setters has run; a slot bound earlier
            // stays empty until it is bound again.
            if (adsLoaded) {
                try {

                    // A container that already holds an ad is left alone, so rebinding the same
                    // slot keeps its ad instead of drawing a new one.
                    if (((AdHolder) viewHolder).adContainer.getChildCount() == 0) {
                        // Any network value other than "admob" takes the Facebook path.
                        if (AppConfig.adNetwork.equals("admob")) {
                            // No Admob ad is shown until five have arrived; then any of them may
                            // be picked.
                            if (admobAds.size() >= 5) {
                                // Example: with 7 cached ads, nextInt(7) gives an index from 0 to
                                // 6.
                                int index = new Random().nextInt(admobAds.size());

                                // The inflater comes from the context cast to Activity, so ads
                                // need an Activity context; a failed cast ends in the catch below.
                                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                                UnifiedNativeAdView adView = (UnifiedNativeAdView) inflater
                                        .inflate(R.layout.layout_native_ad_admob, null);

                                // The ad view is filled before it is added, then the container is
                                // cleared, given the ad and made visible.
                                populateAdmobAd(admobAds.get(index), adView);
                                ((AdHolder) viewHolder).adContainer.removeAllViews();
                                ((AdHolder) viewHolder).adContainer.addView(adView);
                                ((AdHolder) viewHolder).adContainer.setVisibility(View.VISIBLE);
                            }
                        } else {
                            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                            LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.layout_native_ad_fb, null);

                            com.facebook.ads.MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                            TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                            TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                            TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                            TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                            Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
                            AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);

                            LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                            LinearLayout adUnit = adView.findViewById(R.id.ad_unit);

                            NativeAd nativeAd = null;

                            // Once five ads are cached, reuse one of them instead of loading another
                            if (fbAds.size() >= 5) {
                                // nextInt(5) gives 0 to 4, always inside the cache because it
                                // holds exactly five at this point.
                                nativeAd = fbAds.get(new Random().nextInt(5));
                            } else {
                                // This can return null; only real ads are cached, so a later
                                // random pick always lands on one.
                                nativeAd = adsManager.nextNativeAd();
                                if (nativeAd != null) {
                                    fbAds.add(nativeAd);
                                }
                            }

                            // With no ad available the inflated layout is dropped and the
                            // container stays empty, so a later bind tries again.
                            if (nativeAd != null) {
                                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                                nativeAdBody.setText(nativeAd.getAdBodyText());
                                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                                sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
                                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                                nativeAdCallToAction.setVisibility(
                                        nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

                                // Add adChoices icon
                                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                                adChoicesContainer.addView(adChoicesView, 0);

                                // Register the icon, media and CTA button to listen for clicks.
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(nativeAdIcon);
                                clickableViews.add(nativeAdMedia);
                                clickableViews.add(nativeAdCallToAction);
                                // The whole row is registered, with the media and icon views given
                                // to the ad, and only the three listed views taking clicks.
                                nativeAd.registerViewForInteraction(((AdHolder) viewHolder).itemView, nativeAdMedia, nativeAdIcon, clickableViews);

                                ((AdHolder) viewHolder).adContainer.addView(adView);
                            }


                        }
                    }
                } catch (Exception e) {
                    // Any failure while building an ad is only printed, and the slot keeps
                    // whatever it already held.
                    e.printStackTrace();
                }
            }
        } else {
            // Only the footer reaches this branch; a count of 1 means newsList is empty, so the
            // spinner is hidden rather than shown on its own.
            if (getItemCount() == 1)
                ProgressHolder.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, which always sits after the last entry, ad slots included.
        return newsList.size() + 1;
    }

    /**
     * Marks ads as loaded without a notify call, so slots already on screen fill on their next
     * bind.
     */
    public void setAdsManager(NativeAdsManager adsManager) {
        this.adsManager = adsManager;
        adsLoaded = true;
    }

    /**
     * Each call appends, so the five-ad threshold in binding counts every ad handed in so far.
     */
    public void addAdmobAd(UnifiedNativeAd nativeAd) {
        admobAds.add(nativeAd);
        adsLoaded = true;
    }

    /**
     * Must run only after a footer holder exists, since creating one is what sets the static
     * progressBar.
     */
    public void hideProgress() {
        ProgressHolder.progressBar.setVisibility(View.GONE);
    }

    public boolean isFooterPosition(int position) {
        // The footer sits at newsList.size(), one past the last entry.
        return position == newsList.size();
    }

    private static class ProgressHolder extends RecyclerView.ViewHolder {
        /**
         * Static, so each new footer holder overwrites it and every hiding call reaches the newest
         * bar.
         */
        private static CircularProgressBar progressBar;

        private ProgressHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }

    private static class AdHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the inflated ad layout; its child count tells binding whether this slot was
         * already filled.
         */
        private RelativeLayout adContainer;

        private AdHolder(View view) {
            super(view);
            adContainer = view.findViewById(R.id.rl_native_ad);
        }
    }

    /**
     * Caches one layout_newsbyvideo row's views so that binding does not repeat findViewById
     * calls.
     */
    class NewsHolder extends RecyclerView.ViewHolder {
        TextView titleView, dateView, categoryView;
        RoundedImageView imageView;
        ImageView favButton, playButton;
        FloatingActionButton shareButton;
        RelativeLayout newsLayout;

        NewsHolder(View view) {
            super(view);
            newsLayout = view.findViewById(R.id.rl_news);
            titleView = view.findViewById(R.id.tv_home_news_title);
            dateView = view.findViewById(R.id.tv_home_news_date);
            categoryView = view.findViewById(R.id.tv_home_news_cat);
            imageView = view.findViewById(R.id.imageView_home_latest);
            favButton = view.findViewById(R.id.iv_home_news_fav);
            playButton = view.findViewById(R.id.iv_home_news_play);
            shareButton = view.findViewById(R.id.fab_home_news_share);
        }
    }
}
