package com.dorrevo.topfacebook.loader;

/**
 * Common callback for every loader listener when the session expires.
 */
public interface BaseListener {
	/**
	 * The session has expired
	 * 
	 */
	public void onSessionExpired();
}
