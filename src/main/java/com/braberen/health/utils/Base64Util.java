package com.braberen.health.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Base64Util {

	/**
	 * Returns null when the bytes are not a decodable image. Malformed Base64 throws
	 * IllegalArgumentException.
	 */
	public static Bitmap decodeBitmap(String imgBase64) {
		byte[] bitmapArray = Base64.decode(imgBase64, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bitmapArray, 0,
				bitmapArray.length);
	}

	/**
	 * A null bitmap gives null. JPEG at quality 100 drops any alpha. NO_WRAP keeps the output on one
	 * line, so it can go into a JavaScript string literal.
	 */
	public static String encodeBitmap(Bitmap bitmap){
		String content=null;
		ByteArrayOutputStream out = null;
		if(bitmap!=null) {
			try {
				out = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
				byte[] imgBytes = out.toByteArray();
				content = Base64.encodeToString(imgBytes, Base64.NO_WRAP);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}finally {
				if(out!=null) {
					try {
						out.flush();
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return content;
	}
}
