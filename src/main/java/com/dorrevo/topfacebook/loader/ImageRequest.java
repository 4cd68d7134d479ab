package com.dorrevo.topfacebook.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * A loading request for the picture of a user: the Graph gives the picture's address
 * ("key/picture"), which is then read within the timeout.
 *
 * @see ImageLoader
 */
public class ImageRequest extends Releasable {
	private BitmapListener listener;
	private final String key;
	private final long timeoutMillis;

	public ImageRequest(BitmapListener listener, String key, long timeoutMillis) {
		this.listener = listener;
		this.key = key;
		this.timeoutMillis = timeoutMillis;
	}

	public BitmapListener getListener() {
		return listener;
	}

	public void setListener(BitmapListener listener) {
		this.listener = listener;
	}

	/** The Graph path of the user whose picture is loaded. */
	public String getKey() {
		return key;
	}

	/**
	 * Loads the picture on the calling thread and hands it, or null on any failure, to the listener.
	 */
	public void start() {
		Bitmap bitmap = null;
		try {
			Bundle parameters = new Bundle();
			parameters.putString("redirect", "false");
			parameters.putString("type", "square");

			Session session = Session.getActiveSession();
			session = session != null && session.isOpened() ? session : null;

			Response response = Request.executeAndWait(new Request(session, key + "/picture", parameters, HttpMethod.GET, null));
			if (response.getError() == null) {
				String url = response.getGraphObject().getInnerJSONObject().getJSONObject("data").getString("url");
				URLConnection connection = new URL(url).openConnection();
				connection.setConnectTimeout((int) timeoutMillis);
				connection.setReadTimeout((int) timeoutMillis);
				InputStream in = connection.getInputStream();
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			}
		} catch (Exception e) {
			Log.e("TopFacebookImageRequest", "The picture of " + key + " could not be loaded: " + e);
		}

		BitmapListener aListener = listener;
		if (aListener != null) {
			aListener.onBitmapLoaded(bitmap, key, this, false);
		}
	}

	@Override
	public void release() {
		this.listener = null;
	}
}
