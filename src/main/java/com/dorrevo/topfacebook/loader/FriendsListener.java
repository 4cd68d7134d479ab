package com.dorrevo.topfacebook.loader;

/**
 * A listener for all loading processes of friend informations
 * 
 * @see FriendListListener
 * @see FriendTypeListener
 */
public interface FriendsListener extends BaseListener {
	
}
