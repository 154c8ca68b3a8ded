/*
 * Single-method callback interface; onDismiss takes no arguments and returns nothing.
 */
package com.braberen.health.ui;

public interface OnDismissionListener {
    void onDismiss();
}
