/*
 * Shows a list of categories as toggleable items in a RecyclerView, building on SelectableAdapter
 * for the selected-position bookkeeping. Each row is inflated from layout_select_cat and bound
 * with the category name and the AppHelper typeface. A click flips that row between selected and
 * unselected. paintSelection maps the selected flag to one of two background drawables on the same
 * TextView that the holder binds.
 */
package com.dorvaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.infelte.radioac.R;
import com.multiselect.SelectableAdapter;
import com.dorvaza.items.Category;
import com.dorvaza.utils.AppHelper;

import java.util.ArrayList;

public class CategorySelectAdapter extends SelectableAdapter {

    /**
     * Both fields refer to the list passed to the constructor, so changes the caller makes to that
     * list show up here after a notify call.
     */
    private ArrayList<Category> categories, categoryCopy;
    private AppHelper newsUtils;

    public CategorySelectAdapter(Context context, ArrayList<Category> feedItems) {
        this.categories = feedItems;
        this.categoryCopy = categories;
        newsUtils = new AppHelper(context);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCategoryHolder(parent, viewType);
    }

    @Override
    protected View.OnClickListener getItemClickListener(final RecyclerView.ViewHolder rvHolder, final int _pos) {
        return createClickListener((CategoryHolder) rvHolder, _pos);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindCategoryHolder((CategoryHolder) holder, position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so a row's id changes whenever categories before it are added or
        // removed.
        return position;
    }

    public CategoryHolder createCategoryHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_select_cat, parent, false);
        return new CategoryHolder(v);
    }

    public void bindCategoryHolder(CategoryHolder holder, final int position) {
        // The base class does its binding for this position first; the typeface and title are set
        // afterwards.
        super.onBindViewHolder(holder, position);
        holder.titleView.setTypeface(newsUtils.getTypeface());
        holder.titleView.setText(categories.get(position).getName());
    }


    /**
     * The click reads the holder's current adapter position, not _pos, so the toggle hits the row
     * as it stands now even after items have moved.
     */
    protected View.OnClickListener createClickListener(final CategoryHolder holder, final int _pos) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle the selection of the clicked category
                if (getSelectedPositions().contains(holder.getAdapterPosition()))
                    unselectPosition(holder.getAdapterPosition());
                else
                    selectPosition(holder.getAdapterPosition());
            }
        };
    }

    @Override
    public void paintSelection(View view, boolean selected) {
        // Selected rows get bg_cat_select and all others get bg_cat_unselect; the TextView is
        // looked up inside the row view passed in.
        view.findViewById(R.id.textView_select_cat).setBackgroundResource(selected ? R.drawable.bg_cat_select : R.drawable.bg_cat_unselect);
    }

    class CategoryHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        CategoryHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.textView_select_cat);
        }
    }

}
