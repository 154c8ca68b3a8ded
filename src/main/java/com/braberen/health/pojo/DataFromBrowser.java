/*
 * Holds one open_url string, with accessors named after that field.
 */
package com.braberen.health.pojo;

public class DataFromBrowser {
    private String open_url;

    public String getOpen_url() {
        return open_url;
    }

    public void setOpen_url(String open_url) {
        this.open_url = open_url;
    }
}
