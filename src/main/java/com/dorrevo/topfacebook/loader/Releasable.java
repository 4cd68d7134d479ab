package com.dorrevo.topfacebook.loader;

/**
 * A request whose listener can be dropped so no further callbacks arrive.
 */
public abstract class Releasable {
	/**
	 * Set the listener to null and make it releasable
	 * 
	 */
	public abstract void release();
}
