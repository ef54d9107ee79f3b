/*
 * Shows a list of comments, each with the author's picture, name, text and date, and lets the
 * signed-in user delete their own. A row's more button appears only when AppConfig.user's id
 * equals the comment's user id. Tapping the button opens a popup whose delete item reports the
 * row's current index to the CommentDeleteListener, which does the actual removal. The adapter
 * itself never changes the comments list.
 */
package com.dorvaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.infelte.radioac.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.dorvaza.interfaces.CommentDeleteListener;
import com.dorvaza.items.CommentItem;
import com.dorvaza.utils.AppConfig;
import com.dorvaza.utils.AppHelper;

import java.util.ArrayList;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // data array
    private ArrayList<CommentItem> comments;
    private Context context;
    private AppHelper utils;
    private CommentDeleteListener listener;

    // class constructor
    public CommentAdapter(Context context, ArrayList<CommentItem> comments, CommentDeleteListener listener) {
        this.comments = comments;
        this.context = context;
        this.listener = listener;
        utils = new AppHelper(context);
    }

    /**
     * Builds a popup from the popup_delete menu, anchored at the tapped more button; position is
     * the row index taken when the button was tapped.
     */
    private void showPopupMenu(ImageView more, final int position) {
        PopupMenu popup = new PopupMenu(context, more);
        popup.getMenuInflater().inflate(R.menu.popup_delete, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the popup_delete item calls onDelete. Any other item is ignored, and true
                // is returned either way, so the click counts as handled.
                switch (item.getItemId()) {
                    case R.id.popup_delete:
                        listener.onDelete(position);
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((CommentHolder) holder, position);
    }

    // holder class
    class CommentHolder extends RecyclerView.ViewHolder {

        // views
        RoundedImageView picture;
        TextView name, text, date;
        ImageView moreButton;

        CommentHolder(View itemView) {
            super(itemView);
            picture = itemView.findViewById(R.id.iv_comment_pro);
            name = itemView.findViewById(R.id.tv_comment_name);
            text = itemView.findViewById(R.id.tv_comment);
            date = itemView.findViewById(R.id.tv_comment_date);
            moreButton = itemView.findViewById(R.id.iv_comment_more);
            // Comment text is limited to two lines in every row.
            text.setMaxLines(2);
        }
    }

    // bind holder class object and set data
    public void bindHolder(CommentHolder holder, final int position) {

        // The helper builds the picture URL with the "user" argument; comment2 shows until the
        // image loads.
        Picasso.get()
                .load(utils.getImageUrl(comments.get(position).getPicture(), "user"))
                .placeholder(R.drawable.comment2)
                .into(holder.picture);

        holder.name.setTypeface(utils.getTypeface());
        holder.name.setText(comments.get(position).getName());
        holder.text.setText(comments.get(position).getText());
        holder.date.setText(comments.get(position).getDate());

        // Only the author sees the delete button; user must be set before binding.
        if (AppConfig.user.getId().equals(comments.get(holder.getAdapterPosition()).getUserId())) {
            holder.moreButton.setVisibility(View.VISIBLE);
        } else {
            holder.moreButton.setVisibility(View.GONE);
        }

        // A new listener is set on every bind and replaces the one left from the holder's previous
        // row.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read when the button is tapped, so the index matches the
                // row's current place even if rows above it moved after the bind.
                showPopupMenu(holder.moreButton, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, not the comment's own id.
        return position;
    }

    // create holder class
    public CommentHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_comment, parent, false);
        return new CommentHolder(v);
    }

}
