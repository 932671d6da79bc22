/*
 * Holds two strings, imgurl and link, each null until its setter runs; no checks or conversions
 * are done on either.
 */
package com.renlelia.daikuanapp.Bean;

public class BannerData {
    private String imgurl;
    private String link;

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
