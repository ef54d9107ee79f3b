package com.dorvaza.items;

import java.io.File;

/**
 * One gallery image: either stored on the server (its image id and name) or a local file not yet
 * uploaded (then the id and url are empty).
 */
public class GalleryItem {

    private String id = "", url = "";
    private File localFile;

    public GalleryItem(String id, String url) {
        this.id = id;
        this.url = url;
    }

    public GalleryItem(File localFile) {
        this.localFile = localFile;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public File getLocalFile() {
        return localFile;
    }
}
