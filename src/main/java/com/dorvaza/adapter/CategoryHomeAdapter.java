/*
 * Shows home-screen categories as rows, each with its name in the helper's typeface and a Picasso
 * image whose URL the helper builds with the "homecat" argument. getItemCount and the bind read
 * the constructor's list directly, with no filtering, so changes to that list appear only after
 * the caller notifies the adapter.
 */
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

public class CategoryHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // data array
    private ArrayList<Category> categories;
    private ArrayList<Category> categoriesCopy;
    private AppHelper utils;


    // class constructor
    public CategoryHomeAdapter(Context context, ArrayList<Category> categories) {
        this.categories = categories;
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
        bindHolder((CategoryHomeHolder) holder, position);
    }

    // holder class
    class CategoryHomeHolder extends RecyclerView.ViewHolder {

        // views
        LinearLayout container;
        TextView title;
        RoundedImageView image;

        CategoryHomeHolder(View itemView) {
            super(itemView);
            // The layout for the whole row, which the bind uses as the target of its click
            // listener.
            container = itemView.findViewById(R.id.ll_cat_home);
            title = itemView.findViewById(R.id.tv_cat_home);
            image = itemView.findViewById(R.id.iv_cat_home);
        }
    }

    // bind holder class object and set data
    public void bindHolder(CategoryHomeHolder holder, final int position) {
        // The typeface is set on every bind, because a recycled holder may be rebound to any row.
        holder.title.setTypeface(utils.getTypeface());
        holder.title.setText(categories.get(position).getName());

        // The image for the row is found by holder.getAdapterPosition() while the name uses
        // position; both must point at the same row or the name and picture will not match.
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
        // The id equals the row index, so a category's id changes if it moves to another row.
        return position;
    }

    // create holder class
    public CategoryHomeHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, so the RecyclerView adds the row itself while parent
        // still supplies the layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_cat_home, parent, false);
        return new CategoryHomeHolder(v);
    }

}
