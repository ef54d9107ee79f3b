package com.dorvaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.infelte.radioac.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.dorvaza.items.Category;
import com.dorvaza.utils.AppHelper;

import java.util.ArrayList;

/**
 * Category strip with one selected row, marked by a different overlay drawable; row 0 starts
 * selected.
 */
public class CategoryNewsByAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // data array
    private ArrayList<Category> categories;
    private ArrayList<Category> categoriesCopy;
    private AppHelper utils;
    private int selectedPosition;

    // class constructor
    public CategoryNewsByAdapter(Context context, ArrayList<Category> categories) {
        // Row 0 is selected from the start even when the list is empty; nothing is shown as
        // selected until a row exists.
        selectedPosition = 0;
        this.categories = categories;
        // Shares the caller's list rather than copying it.
        categoriesCopy = categories;
        utils = new AppHelper(context);

    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((CategoryNewsByHolder) holder, position);
    }

    // holder class
    class CategoryNewsByHolder extends RecyclerView.ViewHolder {

        // views
        LinearLayout container;
        TextView title;
        RoundedImageView image;
        RoundedImageView overlayImage;

        CategoryNewsByHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_cat_newsBy);
            title = itemView.findViewById(R.id.tv_cat_newsBy);
            image = itemView.findViewById(R.id.iv_cat_newsBy);
            overlayImage = itemView.findViewById(R.id.iv_cat_view_newsBy);
        }
    }

    // bind holder class object and set data
    public void bindHolder(CategoryNewsByHolder holder, final int position) {

        // Both branches set the overlay, so a recycled holder never keeps the last row's selected
        // look.
        if (selectedPosition == position) {
            holder.overlayImage.setImageResource(R.drawable.bg_corner_sel_cat);
        } else {
            holder.overlayImage.setImageResource(R.drawable.bg_corner_black);
        }

        holder.title.setTypeface(utils.getTypeface());
        holder.title.setText(categories.get(position).getName());

        // The image is looked up by holder.getAdapterPosition() while the name uses position;
        // the two must agree for the row to match.
        Picasso.get()
                .load(utils.getImageUrl(categories.get(holder.getAdapterPosition()).getImage(),
                        "homecat"))
                .placeholder(R.drawable.placeholder_news)
                .into(holder.image);

        // click listener
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // create holder class
    public CategoryNewsByHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_cat_newsby, parent, false);
        return new CategoryNewsByHolder(v);
    }

    /**
     * Nothing happens when the same row is chosen again. Otherwise notifyItemChanged runs on the old row
     * and then on the new one, so just those two rows redraw and every other row is left alone.
     */
    public void setSelectedPosition(int position) {
        if (selectedPosition != position) {
            notifyItemChanged(selectedPosition);
            selectedPosition = position;
            notifyItemChanged(selectedPosition);
        }
    }

}
