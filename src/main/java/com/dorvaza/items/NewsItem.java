/*
 * Holds one news entry: its strings, its favourite flag, its gallery and its approval flag.
 * Everything except the favourite and approval flags is fixed by the constructor, and those two
 * have setters so the same object can be updated in place. UploadsNewsActivity reads the title,
 * description, type, video URL, image, category id and gallery from it to fill its edit form.
 */
package com.dorvaza.items;

import java.util.ArrayList;

/**
 * One news entry as the server sends it. The gallery is null for items from the lists and filled
 * only for the item of the details screen.
 */
public class NewsItem {

    /**
     * UploadsNewsActivity compares type with "video", and any other value counts as image there.
     */
    private String id, catId, categoryName, type, title, description, videoId, videoUrl, date, image,
            thumb, totalViews;
    /**
     * A boxed Boolean that may hold null; isFavourite() returns it as is, and unboxing a null in a
     * condition throws NullPointerException.
     */
    private Boolean isFavourite;
    private ArrayList<GalleryItem> gallery;
    // Only the reporter's own list carries the approval flag; the others keep this default.
    private boolean approved = false;

    public NewsItem(String id, String catId, String categoryName, String type, String title,
                    String description, String videoId, String videoUrl, String date, String image,
                    String thumb, String totalViews, Boolean isFavourite, ArrayList<GalleryItem> gallery) {
        this.id = id;
        this.catId = catId;
        this.categoryName = categoryName;
        this.type = type;
        this.title = title;
        this.description = description;
        this.videoId = videoId;
        this.videoUrl = videoUrl;
        this.date = date;
        this.image = image;
        this.thumb = thumb;
        this.totalViews = totalViews;
        this.isFavourite = isFavourite;
        this.gallery = gallery;
    }

    public String getId() {
        return id;
    }

    public String getCatId() {
        return catId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getDate() {
        return date;
    }

    public String getImage() {
        return image;
    }

    public String getTotalViews() {
        return totalViews;
    }

    public Boolean isFavourite() {
        return isFavourite;
    }

    public void setFavourite(Boolean isFavourite) {
        this.isFavourite = isFavourite;
    }

    /**
     * Returns the stored list itself, so changes made by a caller show up in this item.
     */
    public ArrayList<GalleryItem> getGallery() {
        return gallery;
    }

    public boolean isApproved() {
        return approved;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }
}
