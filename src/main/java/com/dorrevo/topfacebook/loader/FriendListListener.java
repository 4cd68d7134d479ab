package com.dorrevo.topfacebook.loader;

import java.util.Dictionary;

import com.dorrevo.topfacebook.Friend;

/**
 * A listener for the loading process of a friend list.
 * 
 * @see FriendList
 */
public interface FriendListListener extends FriendsListener
{
	/**
	 * After loading or failing the list ends the process.
	 * Check the friends list to see if the request has succeeded.
	 * 
	 * @param friends The elements of the loaded friend list
	 * @param faList A friend list returned to the listener in case of using a WeakReference as the reference for listener
	 * @param cached Indicates the loaded friends have been loaded with cache or not 
	 */
	void onFriendsLoaded(Dictionary<String, Friend>friends, FriendList faList, boolean cached);
}
