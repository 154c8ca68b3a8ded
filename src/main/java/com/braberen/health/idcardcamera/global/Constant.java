/*
 * Fixes the app name and a directory path built from it.
 */
package com.braberen.health.idcardcamera.global;

import com.braberen.health.idcardcamera.utils.FileUtils;

import java.io.File;

public class Constant {

  public static final String APP_NAME = "WildmaIDCardCamera";
  public static final String APP_DIR_NAME = APP_NAME + File.separator;
  /**
   * Computed once when the class loads; ends in a separator, so file names append directly.
   */
  public static final String APP_DIR_PATH = FileUtils.getRootPath() + File.separator + APP_DIR_NAME;

}
