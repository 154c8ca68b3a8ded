/*
 * Stand-in for ImmersionBar 2 (com.gyf.barlibrary), which no registry serves: the BarHide values
 * the app passes to ImmersionBar.hideBar.
 */
package com.gyf.barlibrary;

/**
 * Only two of ImmersionBar's BarHide values are here. The library also has FLAG_HIDE_STATUS_BAR
 * and FLAG_HIDE_BAR.
 */
public enum BarHide {
    /** Hides the navigation bar (immersive sticky); the status bar stays. */
    FLAG_HIDE_NAVIGATION_BAR,
    /** Shows both bars. */
    FLAG_SHOW_BAR
}
