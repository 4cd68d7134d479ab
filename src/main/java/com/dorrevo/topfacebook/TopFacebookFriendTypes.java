package com.dorrevo.topfacebook;

/**
 * Which friends a friend type list loads: all, those who play the game, or those who don't.
 */
public enum TopFacebookFriendTypes {
	ALL, APP_USERS, NON_APP_USERS
}
