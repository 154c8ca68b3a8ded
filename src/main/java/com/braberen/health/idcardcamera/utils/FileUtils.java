package com.braberen.health.idcardcamera.utils;

import android.content.Context;
import android.os.Environment;

import com.braberen.health.BaseApplication;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * 文件操作工具
 */
public class FileUtils {

  private FileUtils() {
  }

  /**
   * 获取根目录
   * <p>
   * The app's own external files directory (no storage permission needed), its internal files
   * directory when there is no external storage, and the external storage root only when no
   * application context is known yet.
   *
   * @return the root path, without a trailing separator
   */
  public static String getRootPath() {
    Context context = BaseApplication.application;
    if (context != null) {
      File dir = null;
      // External storage is tried only when mounted, and getExternalFilesDir can still return
      // null.
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        dir = context.getExternalFilesDir(null);
      }
      if (dir == null) {
        dir = context.getFilesDir();
      }
      return dir.getAbsolutePath();
    }
    // Reached only before BaseApplication.onCreate has set application.
    return Environment.getExternalStorageDirectory().getAbsolutePath();
  }

  /**
   * 根据文件路径获取文件
   *
   * @param filePath 文件路径
   * @return 文件，路径为空时为 null
   */
  public static File getFileByPath(String filePath) {
    // A null, empty or whitespace-only path gives null.
    return isSpace(filePath) ? null : new File(filePath);
  }

  /**
   * 判断文件是否存在，不存在则判断是否创建成功
   *
   * @param file 文件
   * @return {@code true}: 存在或创建成功<br>{@code false}: 不存在或创建失败
   */
  public static boolean createOrExistsFile(File file) {
    if (file == null) {
      return false;
    }
    if (file.exists()) {
      // A directory already at this path gives false.
      return file.isFile();
    }
    if (!createOrExistsDir(file.getParentFile())) {
      return false;
    }
    try {
      // createNewFile returns false if the file appeared after the exists check.
      return file.createNewFile();
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * 关闭IO
   *
   * @param closeables closeables, null entries are skipped
   */
  public static void closeIO(Closeable... closeables) {
    if (closeables == null) {
      return;
    }
    for (Closeable closeable : closeables) {
      if (closeable != null) {
        try {
          closeable.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  private static boolean createOrExistsDir(File dir) {
    // An existing file at the directory path gives false.
    return dir != null && (dir.exists() ? dir.isDirectory() : dir.mkdirs());
  }

  /**
   * True for null, empty and all-whitespace strings.
   */
  private static boolean isSpace(String s) {
    if (s == null) {
      return true;
    }
    for (int i = 0; i < s.length(); i++) {
      if (!Character.isWhitespace(s.charAt(i))) {
        return false;
      }
    }
    return true;
  }
}
