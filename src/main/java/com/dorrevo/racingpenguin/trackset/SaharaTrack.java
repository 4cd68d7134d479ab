/*
 * Appends eight newly created terrains from the shape package to the given list, in a fixed order,
 * without removing existing entries.
 */
package com.dorrevo.racingpenguin.trackset;

import com.dorrevo.racingpenguin.Terrain;
import com.dorrevo.racingpenguin.TerrainManager;
import com.dorrevo.racingpenguin.shape.LongTrackLayout;
import com.dorrevo.racingpenguin.shape.ObstacleTrackLayout;
import com.dorrevo.racingpenguin.shape.RollingHills;
import com.dorrevo.racingpenguin.shape.ShortTrackLayout;
import com.dorrevo.racingpenguin.shape.SmoothCurve;
import com.dorrevo.racingpenguin.shape.TrackShapeB;
import com.dorrevo.racingpenguin.shape.WaveTrack;
import com.dorrevo.racingpenguin.shape.ZigzagTrackLayout;

import java.util.List;

/**
 * Supplies the terrains of world 2, Sahara.
 */
public class SaharaTrack extends TerrainManager {

	/**
	 * On an empty list the terrains occupy indices 0 to 7, with RollingHills at 0 and TrackShapeB
	 * at 7. A null or unmodifiable list makes the first add throw.
	 */
	@Override
	public void buildTerrains(List<Terrain> terrainList) {
		terrainList.add(new RollingHills());
		terrainList.add(new WaveTrack());
		terrainList.add(new SmoothCurve());
		terrainList.add(new LongTrackLayout());
		terrainList.add(new ShortTrackLayout());
		terrainList.add(new ZigzagTrackLayout());
		terrainList.add(new ObstacleTrackLayout());
		terrainList.add(new TrackShapeB());
	}
}
