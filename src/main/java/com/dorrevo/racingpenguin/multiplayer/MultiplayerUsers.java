package com.dorrevo.racingpenguin.multiplayer;

/**
 * Ids of multiplayer users: a guest's id is made on the device with a prefix; other ids are
 * Facebook ids.
 */
public class MultiplayerUsers {
	static final String GUEST_PREFIX = "guest_";

	public static boolean isGuest(String userId) {
		return userId.startsWith(GUEST_PREFIX);
	}
}
