/*
 * Writes and reads UTF-8 text files whose path ends in ".txt". writeTextFile checks its arguments
 * and calls ensureFile, which creates the file and any missing parent folders through
 * ensureDirectory. It then writes through a buffered writer opened in append or overwrite mode.
 * readTextLines passes reading to the library's line reader. Failures while writing are printed
 * and returned as false rather than thrown.
 */
package com.braberen.health.utils;

import android.text.TextUtils;

import com.blankj.utilcode.util.FileIOUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

public class TXTParseUtils {

    private static final String CHARSET_NAME = "UTF-8";

    /**
     * 写txt文件  例如：Environment.getExternalStorageDirectory() + File.separator + "aaa.txt",
     *
     * @param path  result/result_yyyyMMDD.txt
     * @return boolean 是否写入成功
     */
    public static boolean writeTextFile(String path, String resultText, boolean isAppend) {
        // Rejects an empty path, a name not ending in ".txt" and a null text. The suffix test is
        // case-sensitive, so "a.TXT" fails. An empty text is accepted and still writes the leading
        // line break.
        if (TextUtils.isEmpty(path)
                || !path.endsWith(".txt")
                || resultText == null)
            return false;

        File file = new File(path);
        if (!ensureFile(file)) return false;
        FileOutputStream fos = null;
        BufferedWriter bw = null;
        try {

            // isAppend true adds to the end of an existing file; false truncates it first.
            fos = new FileOutputStream(file, isAppend);
            bw = new BufferedWriter(new OutputStreamWriter(fos, CHARSET_NAME));
            // A line separator is always written before the text, so each call starts on a new
            // line. In overwrite mode the file therefore begins with an empty line.
            bw.newLine(); // 换行
            bw.write(resultText);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closing the writer flushes its buffer; a flush failure here means the text was not
            // written, so the method returns false.
            try {
                if (bw != null) {
                    bw.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * 读取txt文件的内容
     *
     * @param path 想要读取的文件路径
     */
    public static List<String> readTextLines(String path) {
        // Returns null for a name not ending in ".txt"; otherwise returns whatever the library
        // reader gives for the file.
        if (!path.endsWith(".txt")) {
            return null;
        }
        File file = new File(path);
        return FileIOUtils.readFile2List(file, CHARSET_NAME);
    }


    /**
     * 检查并确保文件存在，不存在则创建一个文件
     *
     * @param file 文件对象
     */
    private static boolean ensureFile(File file) {
        if (file == null) {
            return false;
        }
        // An existing path passes only if it is a regular file, so a folder with that name makes
        // the write fail.
        if (file.exists()) {
            // 存在，但不是一个文件
            return file.isFile();
        }

        // getParentFile is null for a bare name such as "a.txt", so such relative paths fail here.
        if (!ensureDirectory(file.getParentFile())) {
            return false;
        }

        try {
            // createNewFile returns false if the file appeared between the exists check and this
            // call, which makes the write fail too.
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 检查并确保目录存在，不存在则创建一个目录，包括在其中创建不存在的父目录
     *
     * @param file 目录对象
     * @return {@code true} 目录已经存在或者创建成功；{@code false} 目录不存在并且创建失败。
     */
    private static boolean ensureDirectory(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            // 存在，但不是一个目录
            return file.isDirectory();
        }
        // mkdirs creates every missing level and returns false if it cannot finish.
        return file.mkdirs();
    }


}
