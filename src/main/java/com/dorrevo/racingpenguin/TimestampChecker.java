package com.dorrevo.racingpenguin;

import com.dorrevo.time.NtpClock;

/**
 * Tells when the multiplayer server's time and the network time (NtpClock) disagree, i.e. the
 * times the game works with are wrong. The error stays until the screen that shows it clears it.
 */
public class TimestampChecker {
	/** Larger differences than this are an error. */
	static final long MAX_DIFFERENCE_MILLIS = 10L * 60L * 1000L;

	private static boolean error = false;

	/** Compares the server's time, in epoch milliseconds, with the network time. */
	public static void check(long serverTime) {
		if (Math.abs(serverTime - NtpClock.now().getTime()) > MAX_DIFFERENCE_MILLIS) {
			error = true;
		}
	}

	public static boolean hasError() {
		return error;
	}

	public static void clearError() {
		error = false;
	}
}
