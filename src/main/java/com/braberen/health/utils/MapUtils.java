/*
 * Lists the installed map apps in a bottom dialog and opens the chosen one on a place given by
 * latitude, longitude and name. MAP_NAMES and MAP_PACKAGES are parallel arrays, and their index is
 * also what mapUri switches on, so all three must keep the same order. Dialog positions are mapped
 * back to array indices through the installed list.
 */
package com.braberen.health.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.braberen.health.ui.dialog.BottomButtonDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 用已安装的地图应用打开一个地点：列出高德、百度、腾讯地图中已安装的，点哪个就用哪个打开。
 */
public class MapUtils {
    private static final String[] MAP_NAMES = {"高德地图", "百度地图", "腾讯地图"};
    private static final String[] MAP_PACKAGES = {"com.autonavi.minimap", "com.baidu.BaiduMap", "com.tencent.map"};

    public static void showMapList(final Context context, final String latitude, final String longitude, final String hospitalName) {
        // Array indices of installed apps, in array order. Example: with only the second and third
        // apps present, installed is [1, 2], and tapping position 0 opens index 1.
        final List<Integer> installed = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < MAP_PACKAGES.length; i++) {
            if (isInstalled(context, MAP_PACKAGES[i])) {
                installed.add(i);
                names.add(MAP_NAMES[i]);
            }
        }
        // With no app installed, a toast is shown and no dialog opens.
        if (installed.isEmpty()) {
            ToastUtil.showSystemToast("您尚未安装地图应用");
            return;
        }
        BottomButtonDialog dialog = new BottomButtonDialog(context);
        dialog.setOnBottomMenuItemClickListener(new BottomButtonDialog.OnBottomMenuItemClickListener() {
            @Override
            public void onMenuItemClick(View v, int position, String text, Object object) {
                // Positions outside the listed apps are ignored.
                if (position >= 0 && position < installed.size()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, mapUri(installed.get(position), latitude, longitude, hospitalName));
                    // Setting the package sends the URI to the chosen app only, so no chooser
                    // appears.
                    intent.setPackage(MAP_PACKAGES[installed.get(position)]);
                    // Needed because the context may not be an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
        dialog.showListDialog(names.toArray(new String[0]), hospitalName);
    }

    private static Uri mapUri(int map, String latitude, String longitude, String name) {
        // Only the name is URI-encoded; latitude and longitude are inserted as given.
        String place = Uri.encode(name);
        switch (map) {
            case 0:
                return Uri.parse("androidamap://viewMap?sourceApplication=yct&poiname=" + place
                        + "&lat=" + latitude + "&lon=" + longitude + "&dev=0");
            case 1:
                return Uri.parse("baidumap://map/marker?location=" + latitude + "," + longitude
                        + "&title=" + place + "&coord_type=gcj02&src=yct");
            // Index 2 and any other value fall to this last scheme.
            default:
                return Uri.parse("qqmap://map/marker?marker=coord:" + latitude + "," + longitude
                        + ";title:" + place + "&referer=yct");
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which is read as not
     * installed.
     */
    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
