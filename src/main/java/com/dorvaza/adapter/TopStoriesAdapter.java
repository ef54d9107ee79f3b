/*
 * Binds news items into top-story cards in a RecyclerView, each inflated from layout_topstories
 * with category, title, date and an image loaded by Picasso. The item count comes straight from
 * the list given to the constructor, and getItemId reuses positions as ids. No click handlers are
 * set on these cards.
 */
package com.dorvaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.infelte.radioac.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.dorvaza.items.NewsItem;
import com.dorvaza.utils.AppHelper;

import java.util.ArrayList;

public class TopStoriesAdapter extends RecyclerView.Adapter {

    /**
     * Public, so callers can reach this AppHelper; it is built from the constructor's context and
     * supplies the image URLs.
     */
    public AppHelper newsUtils;
    private ArrayList<NewsItem> items, itemsCopy;


    public TopStoriesAdapter(Context context, ArrayList<NewsItem> feedItems) {
        this.items = feedItems;
        // itemsCopy refers to the same list as items, not a separate copy.
        this.itemsCopy = items;
        newsUtils = new AppHelper(context);
    }

    private int getNewsCount() {
        return items.size();
    }

    @Override
    public int getItemCount() {
        return getNewsCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTopStoryHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        bindTopStoryHolder((TopStoryHolder) viewHolder, position);

    }

    public void bindTopStoryHolder(TopStoryHolder holder, final int position) {
        holder.categoryView.setText(items.get(position).getCategoryName());
        holder.titleView.setText(items.get(position).getTitle());
        holder.dateView.setText(items.get(position).getDate());
        // Unlike the text fields above, the image index comes from holder.getAdapterPosition();
        // the "top" key asks AppHelper for the URL these cards use.
        Picasso.get().load(newsUtils.getImageUrl(items.get(holder.getAdapterPosition()).getImage(), "top")).
                placeholder(R.drawable.placeholder_news).into(holder.imageView);

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public TopStoryHolder createTopStoryHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_topstories, parent, false);
        return new TopStoryHolder(v);
    }


    /**
     * Caches the four views of one card, looked up once by their layout_topstories ids.
     */
    class TopStoryHolder extends RecyclerView.ViewHolder {
        RoundedImageView imageView;
        TextView titleView, dateView, categoryView;

        TopStoryHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.iv_top);
            titleView = view.findViewById(R.id.tv_top_title);
            dateView = view.findViewById(R.id.tv_top_date);
            categoryView = view.findViewById(R.id.tv_top_cat);
        }
    }

}
