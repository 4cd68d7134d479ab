package com.dorrevo.topfacebook;

import android.graphics.Bitmap;

/**
 * A user loaded by the loader classes; the same data as a profile.
 */
public class Friend extends FacebookProfile {
	public Friend(String id, String name, Bitmap photo) {
		super(id, name, photo);
	}
}
