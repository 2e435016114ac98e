/*
 * Read-only news item with id, title, image and create_time strings; it has no setters, and each
 * getter returns its field unchanged.
 */
package com.zennolio.gamesdk.net.model;

/**
 * 新闻
 */
public class NewsDatas {
    private String id;
    private String title;
    private String image;
    private String create_time;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getCreateTime() {
        return create_time;
    }

}
