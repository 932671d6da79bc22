/*
 * Holds one entry as five strings: id, title, price, thumb and published. price and published are
 * text as set, not numbers or flags, so a caller must parse them before comparing or summing.
 * Every field is null until set.
 */
package com.renlelia.daikuanapp.Bean;

public class TuijianBean {
    private String id;
    private String title;
    private String price;
    private String thumb;
    private String published;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getPublished() {
        return published;
    }

    public void setPublished(String published) {
        this.published = published;
    }
}
