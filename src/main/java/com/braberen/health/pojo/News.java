/*
 * Serializable so one news item can go in an Intent extra; that works only if the list and each
 * PictureEntity are serializable too.
 */
package com.braberen.health.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * 新闻列表页传给详情页的一条新闻
 */
public class News implements Serializable {
    private String title;
    private String detailUrl;
    private List<PictureEntity> imageUrls;

    public String getTitle() {
        return title;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public List<PictureEntity> getImageUrls() {
        return imageUrls;
    }
}
