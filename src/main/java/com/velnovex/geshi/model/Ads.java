/*
 * Banner entry holding only an image reference.
 */
package com.velnovex.geshi.model;

/**
 * 首页横幅
 */
public class Ads {
    private final String img;

    public Ads(String img) {
        this.img = img;
    }

    public String getImg() {
        return img;
    }
}
