package com.dorrevo.topfacebook.manager;

/**
 * Any listener of a request made through TopFacebookManager; the handle cancelRequest takes.
 */
public interface FacebookRequestListener {
}
