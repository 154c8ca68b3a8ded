/*
 * Deletes leftover APK files from the app's cache directory each time the service handles an
 * intent. The intent's content is ignored.
 */
package com.braberen.health.utils;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import java.io.File;

/**
 * 后台删除APK服务
 *
 */
public class BackgroundService extends IntentService {

    private static final String TAG = "BackgroundService";

    public BackgroundService() {
        super("BackgroundService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        clearApkCache();
    }

    //清除apk缓存
    private void clearApkCache() {
        // run() executes the Runnable directly, so the deletion finishes on the service's worker
        // thread before onHandleIntent returns. Any exception ends the walk with nothing reported.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File dir = StorageUtils.getCacheDirectory(getApplicationContext());
                    deleteApkFilesRecursively(dir);
                }catch (Exception e){
                }
            }
        }).run();

    }

    //递归删除APK文件
    private static void deleteApkFilesRecursively(File file) {
        // Walks depth first. Subfolders are entered but never deleted; only files are checked.
        for (File child : file.listFiles()) {
            if (child.isDirectory()) {
                deleteApkFilesRecursively(child);
                continue;
            }
            String fileName = child.getName();
            // Takes the text after the last dot, so update.apk gives apk. A name with no dot
            // yields the whole name. The match is case sensitive, so X.APK is kept.
            String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
            if (extension.equals("apk")) {
                child.delete();
            }
        }
    }
}
