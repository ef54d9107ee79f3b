/*
 * Shows a list of categories, each row with its name in the helper's typeface and an image loaded
 * by Picasso, and narrows the rows by a search text. The adapter keeps two list references:
 * categories is what the rows read from, and allCategories holds the full list given to the
 * constructor. getFilter hands out one lazily made CategoryFilter, whose results replace
 * categories and redraw every row, so the item count and the binds follow the latest filter
 * result.
 */
package com.dorvaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.infelte.radioac.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.dorvaza.items.Category;
import com.dorvaza.utils.AppHelper;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // data array
    private ArrayList<Category> categories;
    /**
     * Full list used for filtering. It starts as the same list object as categories, and
     * publishResults only ever replaces categories, so this field keeps every category.
     */
    private ArrayList<Category> allCategories;
    private AppHelper utils;
    private CategoryFilter filter;
    private Context context;


    // class constructor
    public CategoryAdapter(Context context, ArrayList<Category> categories) {
        this.categories = categories;
        this.context = context;
        allCategories = categories;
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
        bindHolder((CategoryHolder) holder, position);
    }


    // holder class
    class CategoryHolder extends RecyclerView.ViewHolder {

        // views
        TextView title;
        RoundedImageView image;

        CategoryHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_cat);
            image = itemView.findViewById(R.id.iv_cat);
        }
    }

    // bind holder class object and set data
    public void bindHolder(CategoryHolder holder, final int position) {

        holder.title.setTypeface(utils.getTypeface());
        holder.title.setText(categories.get(position).getName());


        // The helper builds the URL from the item's image name and the categories string resource;
        // the placeholder shows until the load finishes.
        Picasso.get()
                .load(utils.getImageUrl(categories.get(holder.getAdapterPosition()).getImage(),
                        context.getString(R.string.categories)))
                .placeholder(R.drawable.placeholder_news)
                .into(holder.image);

    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, so a category's id changes whenever filtering moves it to
        // another row.
        return position;
    }

    // create holder class
    public CategoryHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_cat, parent, false);
        return new CategoryHolder(v);
    }


    // filter class for search
    public Filter getFilter() {
        // One filter per adapter, made on the first call and reused after that.
        if (filter == null) {
            filter = new CategoryFilter();
        }
        return filter;
    }

    private class CategoryFilter extends Filter {
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            // Both the search text and each name are lowercased, so matching ignores case; for
            // example "SPO" matches "Sports" but not "News".
            constraint = constraint.toString().toLowerCase();
            Filter.FilterResults result = new Filter.FilterResults();
            // A non-empty text gives a new list of only the names that contain it; an empty text
            // returns the full list itself, which brings all rows back.
            if (constraint.toString().length() > 0) {
                ArrayList<Category> filteredItems = new ArrayList<>();
                int size = allCategories.size();

                for (int i = 0; i < size; i++) {
                    if (allCategories.get(i).getName().toLowerCase().contains(constraint)) {
                        filteredItems.add(allCategories.get(i));
                    }
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                synchronized (this) {
                    result.values = allCategories;
                    result.count = allCategories.size();
                }
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // The cast relies on performFiltering always putting an ArrayList of Category in
            // values; notifyDataSetChanged then redraws every row from the new list.
            categories = (ArrayList<Category>) results.values;
            notifyDataSetChanged();
        }

    }

    /**
     * Reads the filtered list, so pos counts rows as shown.
     */
    public String getCategoryId(int pos) {
        return categories.get(pos).getId();
    }
}
