/*
 * Appends eight newly created ramp terrains to the list it is given, in a fixed order, leaving any
 * existing entries in place.
 */
package com.dorrevo.racingpenguin.trackset;

import com.dorrevo.racingpenguin.Terrain;
import com.dorrevo.racingpenguin.TerrainManager;
import com.dorrevo.racingpenguin.terrain.slopes.BoostRamp;
import com.dorrevo.racingpenguin.terrain.slopes.CliffRamp;
import com.dorrevo.racingpenguin.terrain.slopes.DropRamp;
import com.dorrevo.racingpenguin.terrain.slopes.GentleRamp;
import com.dorrevo.racingpenguin.terrain.slopes.JumpRamp;
import com.dorrevo.racingpenguin.terrain.slopes.LoopRamp;
import com.dorrevo.racingpenguin.terrain.slopes.SpringRamp;
import com.dorrevo.racingpenguin.terrain.slopes.SteepRamp;

import java.util.List;

/**
 * Supplies the terrains of world 4, Rainbow.
 */
public class RainbowTrack extends TerrainManager {

    /**
     * The list must be non-null and must accept add, or this throws NullPointerException or
     * UnsupportedOperationException. Each call creates fresh instances, so two calls on one list
     * add sixteen entries in the same order.
     */
    @Override
    public void buildTerrains(List<Terrain> terrainList) {
        terrainList.add(new GentleRamp());
        terrainList.add(new BoostRamp());
        terrainList.add(new JumpRamp());
        terrainList.add(new DropRamp());
        terrainList.add(new LoopRamp());
		terrainList.add(new SteepRamp());
		terrainList.add(new SpringRamp());
        terrainList.add(new CliffRamp());
    }
}
