/*
 * Told how a feed post ended; TopFacebookManager.publishFeed calls onFeedCompleted off the calling
 * thread.
 */
package com.dorrevo.topfacebook.manager;

public interface FeedDialogListener {
	void onFeedCompleted(boolean success);

	void onFeedCanceled();
}
