/*
 * Callback through which a user info request reports a loaded friend or its failure.
 */
package com.dorrevo.topfacebook.loader;

import com.dorrevo.topfacebook.Friend;

public interface UserInfoListener extends BaseListener {
	/**
	 * friend is null on failure or timeout; retrying set keeps the loader's listeners registered.
	 */
	void onUserInfoLoaded(Friend friend, UserInfoRequest caller, boolean isSelf, boolean retrying);
}
