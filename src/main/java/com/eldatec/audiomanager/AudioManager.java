package com.eldatec.audiomanager;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads and plays the app's sounds by id: music on a MediaPlayer of its own, effects in one
 * SoundPool. Loads are asynchronous and end in AudioListener.onLoaded; a play, stop or unload of
 * an id that is not loaded (yet) does nothing. Failures go to the listener, nothing is thrown.
 * After release() the manager can load again.
 */
public class AudioManager {

	private static final int MAX_FX_STREAMS = 4;

	private final Context context;
	private final AudioConfig config;
	private final AudioListener listener;

	/** Every sound loaded or loading, by its id. */
	private final Map<Integer, Entry> entries = new LinkedHashMap<Integer, Entry>();

	private SoundPool soundPool;

	private static class Entry {
		final AudioDescriptor descriptor;
		boolean loaded;
		/** Music: its player. */
		MediaPlayer player;
		/** Music: paused by pause(), to be started again by resume(). */
		boolean pausedByHost;
		/** Effect: its sample in the pool and the last stream it played on. */
		int sampleId;
		int streamId;

		Entry(AudioDescriptor descriptor) {
			this.descriptor = descriptor;
		}

		boolean isMusic() {
			return descriptor.getType() == AudioDescriptor.AudioType.MUSIC;
		}
	}

	public AudioManager(Context context, AudioConfig config, AudioListener listener) {
		this.context = context;
		this.config = config;
		this.listener = listener;
	}

	/** Starts loading each descriptor not loaded or loading already. */
	public void load(AudioDescriptor[] descriptors) {
		for (AudioDescriptor descriptor : descriptors) {
			int id = descriptor.getId();
			if (entries.containsKey(id)) {
				continue;
			}
			Entry entry = new Entry(descriptor);
			entries.put(id, entry);
			try {
				if (entry.isMusic()) {
					loadMusic(entry);
				} else {
					loadFx(entry);
				}
			} catch (Exception e) {
				drop(entry);
				listener.onLoadError(id, e);
			}
		}
	}

	private void loadMusic(final Entry entry) throws IOException {
		MediaPlayer player = new MediaPlayer();
		entry.player = player;
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				entry.loaded = true;
				listener.onLoaded(entry.descriptor.getId());
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// A player in error can't go on: it is dropped, and a later load makes a new one.
				boolean wasLoaded = entry.loaded;
				drop(entry);
				Exception e = new IOException("MediaPlayer error " + what + "/" + extra);
				if (wasLoaded) {
					listener.onPlayError(entry.descriptor.getId(), e);
				} else {
					listener.onLoadError(entry.descriptor.getId(), e);
				}
				return true;
			}
		});
		player.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/"
				+ entry.descriptor.getResId()));
		player.prepareAsync();
	}

	private void loadFx(Entry entry) {
		if (soundPool == null) {
			soundPool = new SoundPool.Builder().setMaxStreams(MAX_FX_STREAMS).build();
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool pool, int sampleId, int status) {
					onFxLoaded(pool, sampleId, status);
				}
			});
		}
		entry.sampleId = soundPool.load(context, entry.descriptor.getResId(), 1);
	}

	private void onFxLoaded(SoundPool pool, int sampleId, int status) {
		if (pool != soundPool) {
			return;
		}
		for (Entry entry : entries.values()) {
			if (!entry.isMusic() && entry.sampleId == sampleId && !entry.loaded) {
				if (status == 0) {
					entry.loaded = true;
					listener.onLoaded(entry.descriptor.getId());
				} else {
					drop(entry);
					listener.onLoadError(entry.descriptor.getId(), new IOException("SoundPool load status " + status));
				}
				return;
			}
		}
	}

	/** Plays a loaded sound when its type is enabled; music already playing goes on. */
	public void play(int id, float volume, boolean loop) {
		Entry entry = entries.get(id);
		if (entry == null || !entry.loaded || !config.isEnabled(entry.descriptor.getType())) {
			return;
		}
		try {
			if (entry.isMusic()) {
				entry.player.setLooping(loop);
				entry.player.setVolume(volume, volume);
				entry.pausedByHost = false;
				if (!entry.player.isPlaying()) {
					entry.player.start();
				}
			} else {
				entry.streamId = soundPool.play(entry.sampleId, volume, volume, 1, loop ? -1 : 0, 1f);
			}
		} catch (Exception e) {
			listener.onPlayError(id, e);
		}
	}

	public void playOnce(int id, float volume) {
		play(id, volume, false);
	}

	/** Stops a sound; music is rewound, so the next play starts it from the beginning. */
	public void stop(int id) {
		Entry entry = entries.get(id);
		if (entry == null || !entry.loaded) {
			return;
		}
		try {
			if (entry.isMusic()) {
				entry.pausedByHost = false;
				if (entry.player.isPlaying()) {
					entry.player.pause();
				}
				entry.player.seekTo(0);
			} else if (entry.streamId != 0) {
				soundPool.stop(entry.streamId);
				entry.streamId = 0;
			}
		} catch (Exception e) {
			listener.onStopError(id, e);
		}
	}

	/** Frees the sounds with these ids (stopping them); a later load loads them anew. */
	public void unload(Integer[] ids) {
		for (Integer id : ids) {
			Entry entry = entries.get(id);
			if (entry == null) {
				continue;
			}
			try {
				drop(entry);
			} catch (Exception e) {
				listener.onUnloadError(id, e);
			}
		}
	}

	/** Pauses everything that plays, for resume() to take up again. */
	public void pause() {
		for (Entry entry : entries.values()) {
			if (entry.isMusic() && entry.loaded && entry.player.isPlaying()) {
				entry.player.pause();
				entry.pausedByHost = true;
			}
		}
		if (soundPool != null) {
			soundPool.autoPause();
		}
	}

	public void resume() {
		for (Entry entry : entries.values()) {
			if (entry.pausedByHost) {
				entry.pausedByHost = false;
				if (config.isEnabled(entry.descriptor.getType())) {
					try {
						entry.player.start();
					} catch (Exception e) {
						listener.onPlayError(entry.descriptor.getId(), e);
					}
				}
			}
		}
		if (soundPool != null) {
			soundPool.autoResume();
		}
	}

	/** Frees every sound and the pool. */
	public void release() {
		List<Entry> all = new ArrayList<Entry>(entries.values());
		for (Entry entry : all) {
			try {
				drop(entry);
			} catch (Exception e) {
				listener.onReleaseError(entry.descriptor.getId(), e);
			}
		}
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
	}

	private void drop(Entry entry) {
		entries.remove(entry.descriptor.getId());
		if (entry.player != null) {
			entry.player.release();
		} else if (entry.sampleId != 0) {
			soundPool.unload(entry.sampleId);
		}
	}
}
