/*
 * Shows gallery images that are either local files not yet uploaded or images already on the
 * server, and lets the user remove either kind. Removing a local image happens at once: its file
 * leaves localFiles and the item leaves galleryItems, and both lists are supplied by the caller.
 * Removing an uploaded image goes through confirmDelete and then deleteItem. deleteItem sends a
 * remove_gallery_img request with userId and the item's id, and drops the row only when the server
 * reports success.
 */
package com.dorvaza.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.infelte.radioac.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.dorvaza.interfaces.TaskListener;
import com.dorvaza.items.GalleryItem;
import com.dorvaza.tasks.SuccessStatusTask;
import com.dorvaza.utils.AppHelper;

import java.io.File;
import java.util.ArrayList;

public class UploadedGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // data array
    private ArrayList<GalleryItem> galleryItems;
    /**
     * Local files picked for upload. An item removed here also leaves this list, so the caller's
     * list stays in step with the rows.
     */
    private ArrayList<File> localFiles;
    private String userId;
    private AppHelper utils;
    private Context context;

    // class constructor
    public UploadedGalleryAdapter(Context context, String userId, ArrayList<GalleryItem> galleryItems, ArrayList<File> localFiles) {

        this.context = context;
        this.userId = userId;
        this.galleryItems = galleryItems;
        this.localFiles = localFiles;
        utils = new AppHelper(context);
    }

    /**
     * The dialog's delete button passes the index it was given on to deleteItem; cancel just
     * closes the dialog and changes nothing.
     */
    private void confirmDelete(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(context.getString(R.string.delete));
        builder.setMessage(context.getString(R.string.sure_delete_uploaded_image));
        builder.setPositiveButton(context.getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                deleteItem(position);
            }
        });

        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });

        builder.show();
    }

    private void deleteItem(final int position) {
        // Without a network, no request is made and only a toast is shown.
        if (utils.isNetworkAvailable()) {
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setTitle(context.getString(R.string.loading));
            // onStart shows the progress dialog, and onEnd dismisses it before looking at the
            // result.
            SuccessStatusTask task = new SuccessStatusTask(new TaskListener() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onEnd(String status, String success, String message) {
                    progressDialog.dismiss();

                    // A status of "1" means the server answered; a success of "1" then removes the
                    // row. The server's message is shown as a toast whether or not the removal
                    // succeeded, and any other status shows the generic server error.
                    if (status.equals("1")) {
                        if (success.equals("1")) {
                            // position is the index given when the request was built; the row is
                            // removed only after the reply arrives.
                            galleryItems.remove(position);
                            notifyItemRemoved(position);
                            notifyItemRangeChanged(position, galleryItems.size());
                        }
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, context.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }, utils.getAPIRequest(
                    "remove_gallery_img",
                    0,
                    "",
                    userId,
                    "",
                    "",
                    galleryItems.get(position).getId(),
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    null,
                    null
            ));
            task.execute();
        } else {
            Toast.makeText(context, context.getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public int getItemCount() {
        return galleryItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((UploadedGalleryHolder) holder, position);
    }

    // holder class
    class UploadedGalleryHolder extends RecyclerView.ViewHolder {

        // views
        RoundedImageView image, closeButton;

        UploadedGalleryHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_gallery);
            closeButton = itemView.findViewById(R.id.iv_gallery_close);
        }
    }

    // bind holder class object and set data
    public void bindHolder(UploadedGalleryHolder holder, final int position) {

        if (galleryItems.get(position).getLocalFile() != null) {
            Picasso.get()
                    .load("file://" + galleryItems.get(position).getLocalFile())
                    .placeholder(R.drawable.placeholder_news)
                    .into(holder.image);
        } else {
            Picasso.get()
                    .load(galleryItems.get(position).getUrl())
                    .placeholder(R.drawable.placeholder_news)
                    .into(holder.image);
        }

        holder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is taken at bind time, and this check keeps an outdated index from
                // throwing after rows have been removed.
                if (position < galleryItems.size()) {
                    if (galleryItems.get(position).getLocalFile() != null) {
                        for (int l = 0; l < localFiles.size(); l++) {
                            // Files are matched by reference (==), not by path; only the tapped
                            // item's file is removed.
                            if (galleryItems.get(position).getLocalFile() == localFiles.get(l)) {
                                localFiles.remove(l);
                                break;
                            }
                        }
                        // Local items need no server call, so the row goes at once and the rows
                        // after it are rebound with their new positions.
                        galleryItems.remove(position);
                        notifyItemRemoved(position);
                        notifyItemRangeChanged(position, galleryItems.size());
                    } else {
                        // Uploaded items take the row's current index at tap time and wait for the
                        // user to confirm.
                        confirmDelete(holder.getAdapterPosition());
                    }
                }
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // create holder class
    public UploadedGalleryHolder createHolder(ViewGroup parent, int viewType) {
        // Uses the layout_gallery row layout, with its image and close button.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_gallery, parent, false);
        return new UploadedGalleryHolder(v);
    }
}
