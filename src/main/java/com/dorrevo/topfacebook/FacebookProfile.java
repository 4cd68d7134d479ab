package com.dorrevo.topfacebook;

import android.graphics.Bitmap;

/**
 * A Facebook user as loaded from the Graph: id, name and, when it was requested, the picture.
 */
public class FacebookProfile {
	private final String id;
	private final String name;
	private final Bitmap picture;

	public FacebookProfile(String id, String name, Bitmap picture) {
		this.id = id;
		this.name = name;
		this.picture = picture;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/** null when no picture was loaded. */
	public Bitmap getPicture() {
		return picture;
	}
}
