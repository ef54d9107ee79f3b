/*
 * Stand-in for the outside multi-select RecyclerView adapter base that CategorySelectAdapter
 * extends (the files do not name the real library). It keeps the selected positions, gives each
 * row the subclass's click listener and asks the subclass to paint the row as selected or not.
 */
package com.multiselect;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<Integer> selectedPositions = new ArrayList<>();

    protected abstract View.OnClickListener getItemClickListener(RecyclerView.ViewHolder holder, int position);

    public abstract void paintSelection(View view, boolean selected);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setOnClickListener(getItemClickListener(holder, position));
        paintSelection(holder.itemView, selectedPositions.contains(position));
    }

    public List<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    public int getSelectedCount() {
        return selectedPositions.size();
    }

    public void selectPosition(int position) {
        if (!selectedPositions.contains(position)) {
            selectedPositions.add(position);
        }
        notifyItemChanged(position);
    }

    public void unselectPosition(int position) {
        selectedPositions.remove(Integer.valueOf(position));
        notifyItemChanged(position);
    }

    public void selectAll() {
        selectedPositions.clear();
        for (int i = 0; i < getItemCount(); i++) {
            selectedPositions.add(i);
        }
        notifyDataSetChanged();
    }

    public void clearSelections() {
        selectedPositions.clear();
        notifyDataSetChanged();
    }
}
