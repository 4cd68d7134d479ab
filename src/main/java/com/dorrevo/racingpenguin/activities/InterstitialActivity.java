package com.dorrevo.racingpenguin.activities;

import android.content.Intent;
import android.os.Bundle;

import com.dorrevo.racingpenguin.session.GameSession;

/**
 * Comes between two races: shows an interstitial when one is ready, then opens the race with the
 * extras it was given (world, level, try number...). With no ad ready the race opens at once.
 */
public class InterstitialActivity extends BaseScreenActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		disableAutoResume();
		gameSession.showInterstitial(GameSession.PLACEMENT_LEVEL, new Runnable() {
			@Override
			public void run() {
				openGame();
			}
		});
	}

	private void openGame() {
		Intent intent = new Intent(this, Jogo.class);
		intent.putExtras(getIntent());
		startActivityAndFinish(intent);
	}

	/** Back, once the ad is closed, goes on to the race. */
	@Override
	protected void goBack() {
		openGame();
	}
}
