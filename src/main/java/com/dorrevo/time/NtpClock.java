/*
 * Gives the current time from an NTP source, falling back to the device clock when no server
 * answers.
 */
package com.dorrevo.time;

import android.os.SystemClock;

import java.util.Date;

public class NtpClock {
	private static NtpClient ntpClock = null;
	
	/**
	 * synchronized, so only one thread creates and syncs the shared client.
	 */
	public static synchronized Date now() {
		
		if (ntpClock == null) {
			ntpClock = new NtpClient();
			
			// Short-circuit evaluation stops at the first pool server that succeeds; each attempt
			// is given a timeout of 1000.
			if (ntpClock.requestTime("0.pool.ntp.org", 1000) ||
					ntpClock.requestTime("1.pool.ntp.org", 1000) ||
					ntpClock.requestTime("2.pool.ntp.org", 1000) ||
					ntpClock.requestTime("3.pool.ntp.org", 1000)) {
				// elapsedRealtime is not changed by device clock changes. If the NTP time was
				// 1,000,000 at elapsed time 5,000 and elapsed time is now 8,000, the result is
				// 1,003,000.
				return new Date(ntpClock.getNtpTime() + SystemClock.elapsedRealtime() - ntpClock.getElapsedAtSync());
			} else {
				// Reset so that the next call queries the servers again.
				ntpClock = null;
				return new Date(System.currentTimeMillis());
			}
		} else {
			return new Date(ntpClock.getNtpTime() + SystemClock.elapsedRealtime() - ntpClock.getElapsedAtSync());
		}
	}
}
