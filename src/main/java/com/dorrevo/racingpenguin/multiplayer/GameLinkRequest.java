package com.dorrevo.racingpenguin.multiplayer;

import android.content.Context;
import android.net.Uri;

/**
 * Makes the link a player sends to invite someone to a game against them:
 * racingpenguin://newgame?id=USER_ID&amp;name=USER_NAME. Opening it starts the join.
 */
public class GameLinkRequest {
	public interface Listener {
		/** link is null when no link could be made (no user logged in). */
		void onLinkCreated(String link);
	}

	public static void create(Context context, String userId, String userName, Listener listener) {
		String link = null;
		if (userId != null && userId.length() > 0) {
			link = new Uri.Builder().scheme("racingpenguin").authority("newgame")
					.appendQueryParameter("id", userId)
					.appendQueryParameter("name", userName != null ? userName : "")
					.build().toString();
		}
		listener.onLinkCreated(link);
	}
}
