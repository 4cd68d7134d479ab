/*
 * Stand-in for the Millennial Media SDK's MMAd: what its RequestListener is handed.
 */
package com.millennialmedia.android;

public interface MMAd {
}
