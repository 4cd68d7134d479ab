/*
 * Fills the given list with eight newly created terrains from the track package, in the order
 * listed, after any entries already present.
 */
package com.dorrevo.racingpenguin.trackset;

import com.dorrevo.racingpenguin.Terrain;
import com.dorrevo.racingpenguin.TerrainManager;
import com.dorrevo.racingpenguin.track.CurveTerrain;
import com.dorrevo.racingpenguin.track.CurveTrack;
import com.dorrevo.racingpenguin.track.HillsTrack;
import com.dorrevo.racingpenguin.track.JumpTrack;
import com.dorrevo.racingpenguin.track.RollerTrack;
import com.dorrevo.racingpenguin.track.TrackLayout;
import com.dorrevo.racingpenguin.track.TrackLayoutOne;
import com.dorrevo.racingpenguin.track.TrackLayoutTwo;

import java.util.List;

/**
 * Supplies the terrains of world 3, Rio (Brazil).
 */
public class RioTrack extends TerrainManager {

    /**
     * The order of the adds fixes each terrain's position: CurveTerrain lands at the first index
     * after existing entries and TrackLayoutTwo at the last. The list must accept add, and
     * repeated calls append further fresh instances.
     */
    @Override
    public void buildTerrains(List<Terrain> terrainList) {
        terrainList.add(new CurveTerrain());
        terrainList.add(new TrackLayout());
        terrainList.add(new HillsTrack());
        terrainList.add(new JumpTrack());
        terrainList.add(new CurveTrack());
        terrainList.add(new RollerTrack());
        terrainList.add(new TrackLayoutOne());
        terrainList.add(new TrackLayoutTwo());
    }
}
