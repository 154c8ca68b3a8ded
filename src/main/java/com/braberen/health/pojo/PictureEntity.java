/*
 * Serializable holder of one news picture's thumbnail address, read through getSimage.
 */
package com.braberen.health.pojo;

import java.io.Serializable;

/**
 * 新闻配图
 */
public class PictureEntity implements Serializable {
    /** 缩略图地址 */
    private String simage;

    public String getSimage() {
        return simage;
    }
}
