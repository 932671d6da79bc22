/*
 * Groups a list of ArticleBean entries under a title. Each entry is a BankBean with no added
 * members, so code that takes a BankBean also takes an ArticleBean.
 */
package com.renlelia.daikuanapp.Bean;

import java.util.List;

public class DaikuanBean {
    private String title;
    private List<ArticleBean> article;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the stored list itself, or null if setArticle was never called.
     */
    public List<ArticleBean> getArticle() {
        return article;
    }

    public void setArticle(List<ArticleBean> article) {
        this.article = article;
    }

    /** A product of the group: the same fields as a channel link. */
    public static class ArticleBean extends BankBean {
    }
}
