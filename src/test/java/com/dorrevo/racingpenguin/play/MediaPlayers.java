package com.dorrevo.racingpenguin.play;

import android.media.MediaPlayer;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The MediaPlayers the game creates, as Robolectric's shadow sees them. */
public final class MediaPlayers {

    private MediaPlayers() {
    }

    /** Keeps every MediaPlayer created from now on; Robolectric's knows no media by itself: every source is a short clip. */
    public static List<MediaPlayer> record() {
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo();
            }
        });
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        return players;
    }

    /** Whether one of the players is playing the raw resource. */
    public static boolean playing(List<MediaPlayer> players, int resId) {
        for (MediaPlayer player : players) {
            if (shadowOf(player).getSourceUri().toString().endsWith("/" + resId)
                    && shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED) {
                return true;
            }
        }
        return false;
    }
}
