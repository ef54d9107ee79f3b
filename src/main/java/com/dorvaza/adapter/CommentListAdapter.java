/*
 * Shows comments followed by one footer row that holds a circular progress bar, and lets the
 * signed-in user delete their own comments through the CommentDeleteListener. The footer always
 * sits at index comments.size(), so getItemCount is one more than the list size and
 * getItemViewType tells the two kinds of row apart. Each time a footer holder is created it is
 * stored in progressHolder, so hideProgress can hide that bar from outside the adapter. When there
 * are no comments, the footer bind hides the bar itself.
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

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class CommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // data array
    private ArrayList<CommentItem> comments;
    private CommentDeleteListener listener;
    private AppHelper utils;
    private ProgressHolder progressHolder;

    /**
     * Row kinds returned by getItemViewType and checked in onCreateViewHolder; any type other than
     * TYPE_ITEM gets a footer.
     */
    private final int TYPE_ITEM = 1;
    private final int TYPE_FOOTER = 0;

    public Context context;


    // class constructor
    public CommentListAdapter(Context context, ArrayList<CommentItem> comments, CommentDeleteListener listener) {
        this.comments = comments;
        this.listener = listener;
        this.context = context;
        utils = new AppHelper(context);
    }

    /**
     * Only popup_delete calls onDelete, with the index taken at tap time; every item click returns
     * true.
     */
    private void showPopupMenu(ImageView more, final int position) {
        PopupMenu popup = new PopupMenu(context, more);
        popup.getMenuInflater().inflate(R.menu.popup_delete, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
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

    /**
     * True only for the index just past the last comment. For example, with 3 comments, rows 0 to
     * 2 are comments and row 3 is the footer.
     */
    private boolean isFooter(int position) {
        return position == comments.size();
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the footer, so an empty list still has one row: the footer alone.
        return comments.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isFooter(position) ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_comment, parent, false);
            return new CommentListHolder(v);
        } else {
            View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false);
            progressHolder = new ProgressHolder(v2);
            return progressHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class, not the view type, picks the branch. A CommentListHolder is always
        // made for TYPE_ITEM and a ProgressHolder for the footer.
        if (holder instanceof CommentListHolder) {

            // The delete button shows only for the signed-in user's own comments; user and
            // its id must not be null while binding.
            if (AppConfig.user.getId().equals(comments.get(position).getUserId())) {
                ((CommentListHolder) holder).moreButton.setVisibility(View.VISIBLE);
            } else {
                ((CommentListHolder) holder).moreButton.setVisibility(View.GONE);
            }

            Picasso.get()
                    .load(utils.getImageUrl(comments.get(position).getPicture(), "user"))
                    .placeholder(R.drawable.comment2)
                    .into(((CommentListHolder) holder).picture);

            ((CommentListHolder) holder).name.setTypeface(utils.getTypeface());
            ((CommentListHolder) holder).name.setText(comments.get(position).getName());

            ((CommentListHolder) holder).text.setText(comments.get(position).getText());

            ((CommentListHolder) holder).date.setText(comments.get(position).getDate());

            // The last comment row hides its divider, so no line is drawn between the last comment
            // and the footer.
            if (position == (comments.size() - 1)) {
                ((CommentListHolder) holder).divider.setVisibility(View.GONE);
            } else {
                ((CommentListHolder) holder).divider.setVisibility(View.VISIBLE);
            }

            ((CommentListHolder) holder).moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is read at tap time with getAdapterPosition, so it stays correct
                    // after rows above have moved.
                    showPopupMenu(((CommentListHolder) holder).moreButton, holder.getAdapterPosition());
                }
            });
        } else {
            // A count of 1 means the list is empty and this row is the footer alone, so the bar is
            // hidden. When comments exist, the bind leaves the bar as it is and hideProgress
            // decides.
            if (getItemCount() == 1) {
                ((ProgressHolder) holder).progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index; the footer's id is comments.size().
        return position;
    }

    // holder class
    class CommentListHolder extends RecyclerView.ViewHolder {

        // views
        RoundedImageView picture;
        TextView name, text, date;
        ImageView moreButton;
        View divider;

        CommentListHolder(View itemView) {
            super(itemView);
            picture = itemView.findViewById(R.id.iv_comment_pro);
            name = itemView.findViewById(R.id.tv_comment_name);
            text = itemView.findViewById(R.id.tv_comment);
            date = itemView.findViewById(R.id.tv_comment_date);
            moreButton = itemView.findViewById(R.id.iv_comment_more);
            divider = itemView.findViewById(R.id.view);
        }
    }

    /**
     * hideProgress acts on the bar of this adapter's latest footer, and the footer bind on its own.
     */
    private static class ProgressHolder extends RecyclerView.ViewHolder {
        private CircularProgressBar progressBar;

        private ProgressHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
        }
    }

    /**
     * Before any footer holder has been created progressHolder is still null.
     */
    public void hideProgress() {
        progressHolder.progressBar.setVisibility(View.GONE);
    }

}
