package com.dorrevo.racingpenguin;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes images at a reduced size: the largest power-of-two step down that still keeps the image at least
 * as large as asked, so big pictures cost less memory and GL textures stay powers of two.
 */
public class BitmapScaler {

	/**
	 * Reads the image's size and returns options for decoding it with the right inSampleSize.
	 */
	public static BitmapFactory.Options createOptions(Resources resources, int resId, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(resources, resId, options);
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return options;
	}

	public static Bitmap decodeScaled(Resources resources, int resId, int width, int height) {
		return BitmapFactory.decodeResource(resources, resId, createOptions(resources, resId, width, height));
	}
}
