package com.dorrevo.racingpenguin;

import android.app.Activity;

/**
 * For a screen whose onCreate may already have sent the player elsewhere (finished, or redirected
 * to another screen): its onResume then has nothing of its own to set up.
 */
public final class ActivityGuard {

	private ActivityGuard() {
	}

	/** True when the screen is on its way out, redirected from its onCreate. */
	public static boolean redirectIfNeeded(Activity activity, Class<?> screen) {
		return activity.isFinishing();
	}
}
