package com.dorrevo.topfacebook.loader;

import com.dorrevo.topfacebook.Friend;
import com.dorrevo.topfacebook.TopFacebookFriendTypes;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Hashtable;

/**
 * A loading request for the friends of one type: all of them, those who play the game
 * ("installed") or those who don't.
 *
 * @see FriendTypeListener
 */
public class FriendTypeList extends Releasable {
	private FriendTypeListener listener;
	private final TopFacebookFriendTypes type;

	public FriendTypeList(FriendTypeListener listener, TopFacebookFriendTypes type) {
		this.listener = listener;
		this.type = type;
	}

	/**
	 * Loads the list on the calling thread and hands it, or null on failure, to the listener.
	 */
	public void start() {
		JSONArray data = FriendList.requestFriends("id,name,installed");
		Hashtable<String, Friend> friends = null;
		if (data != null) {
			friends = new Hashtable<String, Friend>();
			for (int i = 0; i < data.length(); i++) {
				JSONObject friend = data.optJSONObject(i);
				boolean installed = friend.optBoolean("installed");
				if (installed == (type == TopFacebookFriendTypes.APP_USERS)) {
					friends.put(friend.optString("id"), new Friend(friend.optString("id"), friend.optString("name"), null));
				}
			}
		}

		FriendTypeListener aListener = listener;
		if (aListener != null) {
			aListener.onFriendTypesLoaded(friends, this, type, false);
		}
	}

	@Override
	public void release() {
		this.listener = null;
	}
}
