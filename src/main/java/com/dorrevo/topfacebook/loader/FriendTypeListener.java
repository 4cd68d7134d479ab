package com.dorrevo.topfacebook.loader;

import com.dorrevo.topfacebook.TopFacebookFriendTypes;
import com.dorrevo.topfacebook.Friend;

import java.util.Dictionary;

/**
 * A listener for the loading process of a friend type list.
 * 
 * @see FriendTypeList
 */
public interface FriendTypeListener extends FriendsListener {
	/**
	 * After loading or failing the list ends the process.
	 * Check the friends list to see if the request has succeeded.
	 * 
	 * @param friends Friends with it properties loaded according to fields requested
	 * @param faList A friend type list returned to the listener in case of using a WeakReference as the reference for listener
	 * @param faFriendTypes Friend type of the loaded friend list
	 * @param cached Indicates the loaded friends have been loaded with cache or not 
	 */
	void onFriendTypesLoaded(Dictionary<String, Friend> friends, FriendTypeList faList, TopFacebookFriendTypes faFriendTypes, boolean cached);
}
