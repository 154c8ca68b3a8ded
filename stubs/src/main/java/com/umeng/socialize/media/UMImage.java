/*
 * Stand-in for the UMeng share SDK (com.umeng.socialize), a share/sign-in service that no registry
 * serves: a plain stand-in for a service this machine lacks. An image to share, by its address.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "UMImage{" + url + "}";
    }
}
