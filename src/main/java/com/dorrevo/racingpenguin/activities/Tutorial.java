/*
 * Shows the tutorial in one of two modes, chosen by the "toGame" extra, which defaults to true. In
 * game mode only the play button is shown and back also starts the game. Otherwise only the back
 * button is shown and both back paths just finish the activity.
 */
package com.dorrevo.racingpenguin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorrevo.racingpenguin.free.R;

public class Tutorial extends BaseScreenActivity {

	/**
	 * Set once in onCreate; goBack reads it to pick the same path as the visible button.
	 */
	private boolean toGame = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.tutorial);

		this.toGame = this.getIntent().getBooleanExtra("toGame", true);
		if (this.toGame) {
			this.findViewById(R.id.tutorial_back).setVisibility(View.GONE);
			this.findViewById(R.id.tutorial_play).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Tutorial.this.startGame();
				}
			});
		} else {
			this.findViewById(R.id.tutorial_play).setVisibility(View.GONE);
			this.findViewById(R.id.tutorial_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Tutorial.this.finish();
				}
			});
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected View getRootView() {
		return this.findViewById(R.id.tutorial_root);
	}

	@Override
	protected void goBack() {
		if (this.toGame) {
			this.startGame();
		} else {
			this.finish();
		}
	}

	/**
	 * Starts Jogo at phase 1 of the world held in WorldsActivity.selectedWorld. It finishes this
	 * screen, then unloads resources after the start call.
	 */
	private void startGame() {
		Intent intent = new Intent(this, Jogo.class);
		intent.putExtra("com.dorrevo.bikerace.PhaseSelected", 1);
		intent.putExtra("com.dorrevo.bikerace.WorldSelected", WorldsActivity.selectedWorld);
		startActivityAndFinish(intent);
		
		this.unloadResources();
	}
}
