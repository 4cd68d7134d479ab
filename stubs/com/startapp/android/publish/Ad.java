/*
 * Stand-in for the StartApp SDK's Ad: what its load and display listeners are handed.
 */
package com.startapp.android.publish;

public class Ad {
}
