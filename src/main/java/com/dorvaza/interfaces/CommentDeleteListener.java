package com.dorvaza.interfaces;

/**
 * Asked by the comment adapters to delete the comment at a position.
 */
public interface CommentDeleteListener {

    void onDelete(int position);
}
