/*
 * Builds a fresh shadow drawable from the config and sets it as the view's background.
 */
package com.braberen.health.shadowhelper;

import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * 设置阴影工具
 */

public class ShadowHelper {

    public static void applyShadow(View view, ShadowConfig.Builder config){
        // 阴影层需要软件绘制
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground( view, config.build());
    }
}
