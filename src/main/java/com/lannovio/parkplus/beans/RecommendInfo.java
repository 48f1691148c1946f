/*
 * Read-only holder for one recommendation with a title, an image, a link and a creation time.
 * Serializable, so it can be put into an Intent or Bundle.
 */
package com.lannovio.parkplus.beans;

import java.io.Serializable;

/**
 * A recommendation (parkplus.recommend / parkplus.todayrecommend).
 */
public class RecommendInfo implements Serializable {

    private String title;
    private String image;
    private String url;
    private String create_time;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public String getCreate_time() {
        return create_time;
    }
}
