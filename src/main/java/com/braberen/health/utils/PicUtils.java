/*
 * Saves bitmaps to the shared pictures folder and renders views into bitmaps. saveBitmap writes a
 * full-quality JPEG named from the current time, then broadcasts a media scan so the gallery lists
 * it; saveImageToGallery only forwards to it.
 */
package com.braberen.health.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片保存
 */
public class PicUtils {

    /** Saves the bitmap as a JPEG in the pictures folder and tells the gallery. */
    public static void saveBitmap(Context context, Bitmap bitmap) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // An existing folder is used as is; one that cannot be created stops the save with
        // IOException.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // compress reports failure by returning false, which is turned into an IOException
            // here.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("cannot write " + file);
            }
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    public static Bitmap convertViewToBitmap(View view) {
        // Uses the view's current size, so the view must be laid out; a zero width or height makes
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void saveImageToGallery(Context context, Bitmap bitmap) throws IOException {
        saveBitmap(context, bitmap);
    }
}
