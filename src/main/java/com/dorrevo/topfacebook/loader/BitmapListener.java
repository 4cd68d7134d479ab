package com.dorrevo.topfacebook.loader;

import android.graphics.Bitmap;

/**
 * A listener for the loading process of the bitmap
 *
 * @see ImageRequest
 */
public interface BitmapListener extends BaseListener{
	/**
	 * The image was loaded  
	 * 
	 * @param bitmap The loaded image or null if an error occurred
	 * @param key A key to identify the content of the image
	 * @param caller Object which make the request
	 * @param retrying Can the caller try to get the image again after the failure or not.
	 */
	public void onBitmapLoaded(Bitmap bitmap, String key, ImageRequest caller, boolean retrying);
}
