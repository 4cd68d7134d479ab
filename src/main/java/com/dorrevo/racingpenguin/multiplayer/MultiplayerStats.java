package com.dorrevo.racingpenguin.multiplayer;

import com.dorrevo.racingpenguin.Penguin;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the player's run frame by frame while racing, for the replay sent with a turn and for
 * the ghost of a retry.
 */
public class MultiplayerStats {
	/** Frames closer together than this are not kept; 15 a second. */
	private static final float FRAME_INTERVAL = 1f / 15f;

	private final List<float[]> frames = new ArrayList<float[]>();

	/** Called for every drawn frame of the race, on the renderer's thread. */
	public synchronized void recordFrame(Penguin p, float t) {
		if (frames.isEmpty() || t - frames.get(frames.size() - 1)[0] >= FRAME_INTERVAL) {
			frames.add(MultiplayerSession.frame(p, t));
		}
	}

	/**
	 * The replay of the run: the frames so far and the penguin at the finish. A negative (not
	 * finished) time ends the replay at the last frame's time.
	 */
	public synchronized String buildReplay(Penguin p, float finishTime) {
		return createSession(p, finishTime).encode();
	}

	/** The frames so far and the penguin as it is at elapsedSeconds. */
	public synchronized MultiplayerSession createSession(Penguin p, float elapsedSeconds) {
		List<float[]> run = new ArrayList<float[]>(frames);
		float last = run.isEmpty() ? 0 : run.get(run.size() - 1)[0];
		run.add(MultiplayerSession.frame(p, Math.max(last, elapsedSeconds)));
		return new MultiplayerSession(run);
	}
}
