package com.dorvaza.items;

/**
 * One category: its id ("cid" on the server), name, image and thumbnail.
 */
public class Category {

    private String id, name, image, thumb;

    public Category(String id, String name, String image, String thumb) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.thumb = thumb;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
