package com.dorrevo.topfacebook.manager;

import com.dorrevo.topfacebook.FacebookProfile;

public interface FacebookProfileListener extends FacebookRequestListener {
	/**
	 * Called once per request, possibly off the UI thread; profile is null when it failed.
	 */
	void onProfileLoaded(FacebookProfile profile, boolean success);
}
