package com.dorrevo.topfacebook;

/**
 * Which friends a friend type list loads: those who play the game, or those who don't.
 */
public enum TopFacebookFriendTypes {
	APP_USERS, NON_APP_USERS
}
