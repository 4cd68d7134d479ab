package com.dorrevo.topfacebook.loader;

import android.os.Bundle;
import android.util.Log;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.dorrevo.topfacebook.Friend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Hashtable;

/**
 * A loading request for the friends of the signed-in user ("me/friends").
 *
 * @see FriendListListener
 */
public class FriendList extends Releasable {
	private FriendListListener listener;

	public FriendList(FriendListListener listener) {
		this.listener = listener;
	}

	/**
	 * Loads the list on the calling thread and hands it, or null on failure, to the listener.
	 */
	public void start() {
		JSONArray data = requestFriends("id,name");
		Hashtable<String, Friend> friends = null;
		if (data != null) {
			friends = new Hashtable<String, Friend>();
			for (int i = 0; i < data.length(); i++) {
				JSONObject friend = data.optJSONObject(i);
				friends.put(friend.optString("id"), new Friend(friend.optString("id"), friend.optString("name"), null));
			}
		}

		FriendListListener aListener = listener;
		if (aListener != null) {
			aListener.onFriendsLoaded(friends, this, false);
		}
	}

	/**
	 * The "data" array of the Graph's friends answer with the given fields, or null on failure.
	 */
	static JSONArray requestFriends(String fields) {
		Bundle parameters = new Bundle();
		parameters.putString("fields", fields);

		Session session = Session.getActiveSession();
		session = session != null && session.isOpened() ? session : null;

		Response response = Request.executeAndWait(new Request(session, "me/friends", parameters, HttpMethod.GET, null));
		if (response.getError() != null) {
			Log.e("TopFacebookFriendList", "The friends could not be loaded: " + response.getError());
			return null;
		}
		return response.getGraphObject().getInnerJSONObject().optJSONArray("data");
	}

	@Override
	public void release() {
		this.listener = null;
	}
}
