/*
 * Stand-in for the UMeng share SDK (com.umeng.socialize), a share/sign-in service that no registry
 * serves: a plain stand-in for a service this machine lacks. One entry of the share board.
 */
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SnsPlatform {
    private final String showWord;
    private final SHARE_MEDIA platform;

    public SnsPlatform(String showWord, SHARE_MEDIA platform) {
        this.showWord = showWord;
        this.platform = platform;
    }

    public String getShowWord() {
        return showWord;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }
}
