/*
 * Converts between dp and pixels using the current display density, rounding to the nearest whole
 * number.
 */
package com.braberen.health.utils;

import android.util.DisplayMetrics;

import com.braberen.health.BaseApplication;

public class DensityUtil {

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(float dpValue){
		final float scale = BaseApplication.application.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds the value. At density 2.75, 5dp gives 13.75 + 0.5 =
		// 14.25, so 14 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2pxByDensityDpi(float dpValue){
		// The scale is densityDpi over the 160 dpi baseline; for example, 420 dpi gives 2.625.
		final float scale = BaseApplication.application.getResources().getDisplayMetrics().densityDpi/(float) DisplayMetrics.DENSITY_DEFAULT;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从px(像素)的单位转成为dp
	 */
	public static int px2dip(float pxValue){
		final float scale = BaseApplication.application.getResources().getDisplayMetrics().density;
		// Inverse of dip2px with the same rounding. At density 3, 100 px gives 33.33 + 0.5, so 33
		// dp.
		return (int)(pxValue/scale + 0.5f);
	}
}
