package com.braberen.health.utils;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.braberen.health.BaseApplication;

public class CMBAppUtils {

    //判断招商银行是否安装
    public static boolean isCmbInstalled(){
        PackageInfo packageInfo = null;
        try {
            // Flag 0 asks for no extra package details. Only whether the lookup succeeds matters,
            // since NameNotFoundException means the app is not installed.
            packageInfo = BaseApplication.application.getPackageManager().getPackageInfo("cmb.pb", 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        if (packageInfo == null) {
            return false;
        }else {
            return true;
        }
    }

    public static void openCmbApp(String localUrl) {
        // Any other link, and a null or empty one, is ignored without error.
        if (!TextUtils.isEmpty(localUrl) && localUrl.startsWith("cmbmobilebank://")) {
            try {
                Uri uri = Uri.parse(localUrl);
                // The package's launch intent is reused with its action and data replaced, so the
                // link goes to that app's launcher activity. The launch intent carries the
                // new-task flag that starting from the application context needs. A null intent
                // means the app is missing, and nothing starts.
                Intent intent = BaseApplication.application.getPackageManager().getLaunchIntentForPackage("cmb.pb");
                if (intent != null) {
                    intent.setData(uri);
                    intent.setAction(Intent.ACTION_VIEW);
                    BaseApplication.application.startActivity(intent); // 启动调用
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
