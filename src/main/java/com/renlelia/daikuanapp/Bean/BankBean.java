/*
 * Carries a title, a logo string and a url string, all null until set; DaikuanBean.ArticleBean
 * reuses exactly these three fields by extending it.
 */
package com.renlelia.daikuanapp.Bean;

public class BankBean {
    private String title;
    private String logo;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
