package com.dorrevo.racingpenguin.multiplayer;

import com.dorrevo.racingpenguin.Penguin;

/**
 * Plays a recorded run back onto a penguin: the opponent, or the player's own ghost. The run is
 * stretched in time to end at the given finish time, so a run sent with another time plays at that
 * pace.
 */
public class RemotePenguin {
	private final MultiplayerSession session;
	/** Recorded seconds per race second. */
	private final float timeScale;

	public RemotePenguin(String replay, float finishTime) {
		this(MultiplayerSession.decode(replay), finishTime);
	}

	/** A time of 0 or less (not finished) plays the run as recorded. */
	public RemotePenguin(MultiplayerSession session, float elapsedSeconds) {
		this.session = session;
		float duration = session.getDuration();
		this.timeScale = elapsedSeconds > 0 && duration > 0 ? duration / elapsedSeconds : 1f;
	}

	/** Sets the target's position, velocity, flipped and accelerating to the run's at race time t. */
	public void update(float t, Penguin target) {
		session.apply(t * timeScale, target);
	}
}
