package com.dorvaza.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.infelte.radioac.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // data array
    private ArrayList<File> files;

    // class constructor
    public GalleryAdapter(ArrayList<File> files) {
        this.files = files;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((GalleryHolder) holder, position);
    }

    // holder class
    class GalleryHolder extends RecyclerView.ViewHolder {

        // views
        RoundedImageView image, closeButton;

        GalleryHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_gallery);
            closeButton = itemView.findViewById(R.id.iv_gallery_close);
        }
    }

    // bind holder class object and set data
    public void bindHolder(GalleryHolder holder, final int position) {
        Picasso.get()
                .load("file://" + files.get(position))
                .placeholder(R.drawable.placeholder_news)
                .into(holder.image);

        holder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is fixed at bind time. This check stops an index past the end from
                // throwing, for example when removals have shrunk the list before this row was
                // rebound.
                if (position < files.size()) {
                    // position is the one caught at bind time; notifyItemRemoved drops that row and
                    // notifyItemRangeChanged redraws the rows that shifted up.
                    files.remove(position);
                    notifyItemRemoved(position);
                    // Rows from position onward are rebound, which also gives their close buttons
                    // the new positions.
                    notifyItemRangeChanged(position, files.size());
                }
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // create holder class
    public GalleryHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_gallery, parent, false);
        return new GalleryHolder(v);
    }
}
