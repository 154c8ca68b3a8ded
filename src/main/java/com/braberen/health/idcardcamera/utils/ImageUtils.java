package com.braberen.health.idcardcamera.utils;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图像操作工具
 */
public class ImageUtils {


  /**
   * 将bitmap保存成图片
   *
   * @param src      位图对象
   * @param filePath 输出文件路径
   * @param format   输出文件格式
   * @return {@code true}: 成功<br>{@code false}: 失败
   */
  public static boolean saveBitmap(Bitmap src, String filePath, Bitmap.CompressFormat format) {
    // Delegates with recycle set to false, so the caller keeps the bitmap.
    return saveBitmap(src, FileUtils.getFileByPath(filePath), format, false);
  }

  /**
   * 将bitmap保存成图片
   *
   * @param src    位图对象
   * @param file   输出文件
   * @param format 输出文件格式
   * @return {@code true}: 成功<br>{@code false}: 失败
   */
  public static boolean saveBitmap(Bitmap src, File file, Bitmap.CompressFormat format) {
    return saveBitmap(src, file, format, false);
  }

  /**
   * 将bitmap保存成图片
   *
   * @param src      位图对象
   * @param filePath 输出文件路径
   * @param format   输出文件格式
   * @param recycle  是否回收位图
   * @return {@code true}: 成功<br>{@code false}: 失败
   */
  public static boolean saveBitmap(Bitmap src,
      String filePath,
      Bitmap.CompressFormat format,
      boolean recycle) {
    return saveBitmap(src, FileUtils.getFileByPath(filePath), format, recycle);
  }

  /**
   * 将bitmap保存成图片
   *
   * @param src     位图对象
   * @param file    输出文件
   * @param format  输出文件格式
   * @param recycle 是否回收位图
   * @return {@code true}: 成功<br>{@code false}: 失败
   */
  public static boolean saveBitmap(Bitmap src,
      File file,
      Bitmap.CompressFormat format,
      boolean recycle) {
    // Returns false without opening a stream when the bitmap is null or has a zero width or
    // height, or when the file cannot be created.
    if (isBitmapEmpty(src) || !FileUtils.createOrExistsFile(file)) {
      return false;
    }

    System.out.println(String.format("%s, %s", src.getWidth(), src.getHeight()));

    BufferedOutputStream bos = null;
    boolean ret = false;

    try {
      bos = new BufferedOutputStream(new FileOutputStream(file));
      // Quality 100 is the highest setting; lossless formats ignore the value.
      ret = src.compress(format, 100, bos);
      // Recycling happens only after compress has read the pixels, and only on the success path.
      // When recycle is true the caller must not use src afterwards.
      if (recycle && !src.isRecycled()) {
        src.recycle();
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      // Runs on every path, so the stream is closed even when opening or compressing fails.
      FileUtils.closeIO(bos);
    }
    return ret;
  }

  /**
   * Return whether the bitmap is empty.
   *
   * @param src The source of bitmap.
   * @return {@code true}: yes<br>{@code false}: no
   */
  private static boolean isBitmapEmpty(Bitmap src) {
    return src == null || src.getWidth() == 0 || src.getHeight() == 0;
  }
}
