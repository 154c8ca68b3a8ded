/*
 * Stand-in for the UMeng share SDK (com.umeng.socialize), a share/sign-in service that no registry
 * serves: a plain stand-in for a service this machine lacks. How the share board looks; only the
 * title is used by the stand-in's dialog.
 */
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
    public static final int BG_SHAPE_NONE = 0;

    private String titleText;

    public ShareBoardConfig setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    /**
     * The shape is ignored here; in the UMeng SDK it sets the shape of the board items'
     * backgrounds.
     */
    public ShareBoardConfig setMenuItemBackgroundShape(int shape) {
        return this;
    }

    public String getTitleText() {
        return titleText;
    }
}
