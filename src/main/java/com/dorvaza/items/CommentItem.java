/*
 * Holds one comment as plain strings that the constructor sets once and nothing changes
 * afterwards; the date stays the server's string and is not parsed. The comment's own id and the
 * writer's userId are separate values, so several comments by one writer share a userId.
 */
package com.dorvaza.items;

/**
 * One comment with its writer's id, name, email and picture.
 */
public class CommentItem {

    private String id, userId, name, email, text, picture, date;

    public CommentItem(String id, String userId, String name, String email, String text,
                       String picture, String date) {
        this.id = id;
        this.userId = userId;
        this.name = name;
        this.email = email;
        this.text = text;
        this.picture = picture;
        this.date = date;
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public String getPicture() {
        return picture;
    }

    public String getDate() {
        return date;
    }
}
