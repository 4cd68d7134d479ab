package com.eldatec.audiomanager;

/**
 * One sound the app can load: the id it is played by, its raw resource and whether it is music
 * (long, one player each) or an effect (short, mixed in a sound pool).
 */
public class AudioDescriptor {

	public enum AudioType {
		MUSIC, FX
	}

	private final int id;
	private final int resId;
	private final AudioType type;

	public AudioDescriptor(int id, int resId, AudioType type) {
		this.id = id;
		this.resId = resId;
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public int getResId() {
		return resId;
	}

	public AudioType getType() {
		return type;
	}
}
