package com.eldatec.audiomanager;

/**
 * Told by the AudioManager when a load ends and when an action on a sound fails. Called on the
 * thread whose looper runs the players' callbacks (the main thread when they were made there).
 */
public interface AudioListener {

	/** The sound with this id is ready to play. */
	public void onLoaded(int id);

	public void onLoadError(int id, Exception e);

	public void onUnloadError(int id, Exception e);

	public void onPlayError(int id, Exception e);

	public void onStopError(int id, Exception e);

	public void onReleaseError(int id, Exception e);
}
