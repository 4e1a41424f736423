package com.beldetec.handy.models;

/**
 * One banner of DummyActivity's pager: just the image to show.
 */
public class BannerItem {

    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
