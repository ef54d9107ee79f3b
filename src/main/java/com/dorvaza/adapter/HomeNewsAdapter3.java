/*
 * Lists home news items in a RecyclerView, one layout_news_home row each, with title, date,
 * category, image, a play button for videos, and favourite and share buttons. Binding reads
 * newsList by position. Tapping the row goes through AppHelper.handleNewsClick, and the
 * NewsClickListener built in the constructor stores the chosen item in AppConfig and opens
 * NewsDetailsActivity. The favourite button needs a logged-in user: it animates, sends a
 * favourite_news request through StatusTask, and on a result of "1" updates the item, its icon and
 * the row. Without login it opens LoginActivity instead.
 */
package com.dorvaza.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

import java.util.ArrayList;

public class HomeNewsAdapter3 extends RecyclerView.Adapter {

    private NewsClickListener itemClickListener;
    private ArrayList<NewsItem> newsList, displayList;
    private Context context;
    private AppHelper newsUtils;

    public HomeNewsAdapter3(Context context, ArrayList<NewsItem> feedItems) {
        // Built before AppHelper so it can be handed to it. When called, it records the position
        // and the newsList item in the AppConfig statics, then starts NewsDetailsActivity with
        // isuser false, so the position must lie between 0 and size minus 1.
        itemClickListener = new NewsClickListener() {
            @Override
            public void onItemClick(int position, String contentType) {
                AppConfig.selectedPosition = position;
                AppConfig.selectedNews = newsList.get(position);
                Intent intent = new Intent(HomeNewsAdapter3.this.context, NewsDetailsActivity.class);
                intent.putExtra("isuser", false);
                HomeNewsAdapter3.this.context.startActivity(intent);
            }
        };
        this.newsList = feedItems;
        this.context = context;
        // displayList refers to the same list as newsList, not a separate copy.
        this.displayList = newsList;
        newsUtils = new AppHelper(context, itemClickListener);
    }

    /**
     * Loads the bubble animation from resources, swaps in a BubbleInterpolator with fixed
     * arguments, and runs it on the given view.
     */
    private void startBubbleAnimation(ImageView imageView) {
        Animation myAnim = AnimationUtils.loadAnimation(context, R.anim.bubble);
        BubbleInterpolator interpolator = new BubbleInterpolator(0.12, 40);
        myAnim.setInterpolator(interpolator);
        imageView.startAnimation(myAnim);
    }

    private void setVideoIconVisibility(ImageView playButton, int position) {
        // Only type "video" shows the play button.
        int visibility = View.GONE;
        if (newsList.get(position).getType().equals("video"))
            visibility = View.VISIBLE;

        playButton.setVisibility(visibility);
    }

    /**
     * AppConfig.user must be non-null, since its id goes into the request; the only caller runs
     * this only when AppConfig.isLogged is true. Without a network nothing is sent and a toast
     * explains why.
     */
    private void toggleFavourite(final String id, final int position, final ImageView favButton) {
        if (newsUtils.isNetworkAvailable()) {
            StatusTask task = new StatusTask(new TaskListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onEnd(String result, String status, String message) {
                    // Only a result of "1" changes state. Status "1" sets the item as a favourite,
                    // and anything else clears it.
                    if (result.equals("1")) {
                        if (status.equals("1"))
                            newsList.get(position).setFavourite(true);
                        else
                            newsList.get(position).setFavourite(false);

                        // The icon is set directly and the row is also rebound, so the button
                        // shows the new state before the rebind runs.
                        newsUtils.setFavouriteIcon(newsList.get(position).isFavourite(), favButton);
                        notifyItemChanged(position);
                        newsUtils.showToast(message);
                    }
                }
            }, newsUtils.getAPIRequest("favourite_news", 0, "", id,
                    "", "", "", "", "", "", "", "", AppConfig.user.getId(), "", null, null));
            // The list and the icon change only in onEnd, once the task reports back.
            task.execute();
        } else
            newsUtils.showToast(context.getString(R.string.err_internet_not_conn));
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNewsHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        bindNewsHolder((HomeNewsHolder) viewHolder, position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes whenever items before it are added or
        // removed.
        return position;
    }

    public HomeNewsHolder createNewsHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_news_home, parent, false);
        return new HomeNewsHolder(v);
    }

    /**
     * The text fields and the image use the bound position, while the click handlers read the
     * holder's current position.
     */
    public void bindNewsHolder(final HomeNewsHolder holder, final int position) {
        holder.titleView.setTypeface(newsUtils.getTypeface());
        setVideoIconVisibility(holder.playButton, position);
        // The favourite icon is reset on every bind because holders are reused across items.
        newsUtils.setFavouriteIcon(newsList.get(position).isFavourite(), holder.favButton);
        holder.categoryView.setText(newsList.get(position).getCategoryName());
        holder.titleView.setText(newsList.get(position).getTitle());
        holder.dateView.setText(newsList.get(position).getDate());

        // Picasso loads the "home" URL built by AppHelper and shows placeholder_news until the
        // image arrives.
        Picasso.get().load(newsUtils.getImageUrl(newsList.get(position).getImage(), "home")).
                placeholder(R.drawable.placeholder_news).into(holder.imageView);
        holder.favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A logged-out tap skips the request and opens LoginActivity with "from" set to
                // "app".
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
                newsUtils.handleNewsClick(holder.getAdapterPosition(), "");
            }
        });

        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newsUtils.playVideo(newsList.get(holder.getAdapterPosition()).getVideoUrl());
            }
        });
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newsUtils.shareNews(newsList.get(holder.getAdapterPosition()));
            }
        });

    }

    /**
     * Holds one row's views, looked up once per inflated layout_news_home so that binding does not
     * repeat findViewById calls.
     */
    class HomeNewsHolder extends RecyclerView.ViewHolder {
        TextView titleView, dateView, categoryView;
        RoundedImageView imageView;
        ImageView favButton, playButton;
        FloatingActionButton shareButton;
        RelativeLayout newsLayout;

        HomeNewsHolder(View view) {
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
