/*
 * Picks a directory for cached files. It uses the app's folder on external storage when storage is
 * mounted and write permission is granted, and otherwise the internal cache directory.
 */
package com.braberen.health.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 图片缓存文件夹工具类
 */
public final class StorageUtils {

    private static final String TAG = "StorageUtils";
    private static final String WRITE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";

    /**
     * 不能被外部实例化
     */
    private StorageUtils() {
    }

    /**
     * 返回一个可读写的缓存目录路径。
     * 如果不能使用外部存储空间（使用/mnt/sdcard/Android/data/包名/cache目录），
     * 这个方法会使用内部存储空间。
     * <br/>请注意，{@value #WRITE_PERMISSION}权限应被添加到应用的Android清单文件中。
     * 
     * @param context {@linkplain Context}
     * @return 缓存目录
     * @see #getExternalCacheDir(Context)
     */
    public static File getCacheDirectory(Context context) {
        File appCacheDir = null;
        // 判断外部存储空间是否可用
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
        		&& hasWritePermission(context)) {
        	// 获取可读写的缓存目录
            appCacheDir = getExternalCacheDir(context);
        }
        // Covers an unmounted card, a denied permission and a failed folder creation alike, so the
        // result falls back to internal storage instead of being null.
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        return appCacheDir;
    }

    /**
     * 获取可读写的目录，目录路径为：/mnt/sdcard/Android/data/包名/cache。
     * 
     * @param context {@linkplain Context}
     * @return 外部缓存目录，创建失败时为null
     */
    private static File getExternalCacheDir(Context context) {
        // Android/data/包名/cache，这种文件夹是专门用来存放缓存的
        File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
        // Built from the external storage root and the package name; nothing here checks that the
        // folder is writable.
        File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
        // A folder that already exists is returned as is, without creating the marker file.
        if (!appCacheDir.exists()) {
            if (!appCacheDir.mkdirs()) {
                return null;
            }
            // 在媒体扫描时忽略这个目录
            try {
                // Written only when the folder is first made. A failure is ignored, since the
                // folder still works without the marker.
                new File(appCacheDir, ".nomedia").createNewFile();
            } catch (IOException e) {
            }
        }
        return appCacheDir;
    }

    /**
     * 查询应用程序是否拥有写外部存储的权限，如果权限处于“已授予”状态，这个方法会返回true
     *
     * @param context the context
     * @return 是否已授予权限
     */
    private static boolean hasWritePermission(Context context) {
        // Checks the permission for the calling process, or for this app itself when not inside an
        // IPC call.
        return context.checkCallingOrSelfPermission(WRITE_PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }
}
