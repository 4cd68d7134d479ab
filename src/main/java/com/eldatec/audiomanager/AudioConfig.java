package com.eldatec.audiomanager;

/**
 * What the host app tells the AudioManager: whether a type of audio may be heard. It is asked at
 * every play, so a setting switched while the app runs holds from the next play on.
 */
public interface AudioConfig {

	public boolean isEnabled(AudioDescriptor.AudioType type);
}
