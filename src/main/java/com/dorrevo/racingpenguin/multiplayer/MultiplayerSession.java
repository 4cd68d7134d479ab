package com.dorrevo.racingpenguin.multiplayer;

import android.util.Base64;

import com.dorrevo.racingpenguin.Penguin;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * A recorded run: the penguin's frames in time order, each with its time in seconds, position,
 * velocity, flipped and accelerating. As a replay string it is the frames' floats in Base64.
 */
public class MultiplayerSession {
	static final int FRAME_SIZE = 7;

	/** FRAME_SIZE floats per frame: t, x, y, vx, vy, flipped (0/1), accelerating (0/1). */
	private final float[] frames;

	MultiplayerSession(List<float[]> frameList) {
		frames = new float[frameList.size() * FRAME_SIZE];
		for (int i = 0; i < frameList.size(); i++) {
			System.arraycopy(frameList.get(i), 0, frames, i * FRAME_SIZE, FRAME_SIZE);
		}
	}

	private MultiplayerSession(float[] frames) {
		this.frames = frames;
	}

	static float[] frame(Penguin p, float t) {
		return new float[] {t, p.position.horizontal, p.position.vertical, p.velocity.horizontal, p.velocity.vertical,
				p.flipped ? 1 : 0, p.accelerating ? 1 : 0};
	}

	/** A null or broken replay gives a session with no frames. */
	static MultiplayerSession decode(String replay) {
		float[] frames = new float[0];
		if (replay != null) {
			try {
				ByteBuffer buffer = ByteBuffer.wrap(Base64.decode(replay, Base64.NO_WRAP));
				frames = new float[buffer.remaining() / 4 / FRAME_SIZE * FRAME_SIZE];
				buffer.asFloatBuffer().get(frames);
			} catch (IllegalArgumentException e) {
				frames = new float[0];
			}
		}
		return new MultiplayerSession(frames);
	}

	String encode() {
		ByteBuffer buffer = ByteBuffer.allocate(frames.length * 4);
		buffer.asFloatBuffer().put(frames);
		return Base64.encodeToString(buffer.array(), Base64.NO_WRAP);
	}

	/** The time of the last frame. */
	float getDuration() {
		return frames.length == 0 ? 0 : frames[frames.length - FRAME_SIZE];
	}

	/**
	 * Puts the target where the recorded penguin was at time t, between two frames by linear
	 * interpolation; before the first frame it takes the first, after the last one the last.
	 */
	void apply(float t, Penguin target) {
		int count = frames.length / FRAME_SIZE;
		if (count == 0) {
			return;
		}
		int next = 0;
		while (next < count && frames[next * FRAME_SIZE] < t) {
			next++;
		}
		int a = Math.max(0, Math.min(next - 1, count - 1)) * FRAME_SIZE;
		int b = Math.min(next, count - 1) * FRAME_SIZE;
		float span = frames[b] - frames[a];
		float f = span > 0 ? Math.max(0, Math.min(1, (t - frames[a]) / span)) : (t >= frames[b] ? 1 : 0);

		target.position.horizontal = frames[a + 1] + (frames[b + 1] - frames[a + 1]) * f;
		target.position.vertical = frames[a + 2] + (frames[b + 2] - frames[a + 2]) * f;
		target.velocity.horizontal = frames[a + 3] + (frames[b + 3] - frames[a + 3]) * f;
		target.velocity.vertical = frames[a + 4] + (frames[b + 4] - frames[a + 4]) * f;
		int flags = f < 1 ? a : b;
		target.flipped = frames[flags + 5] != 0;
		target.accelerating = frames[flags + 6] != 0;
	}
}
