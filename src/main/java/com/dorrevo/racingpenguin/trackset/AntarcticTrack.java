package com.dorrevo.racingpenguin.trackset;

import com.dorrevo.racingpenguin.Terrain;
import com.dorrevo.racingpenguin.TerrainManager;
import com.dorrevo.racingpenguin.terrain.DownhillTrack;
import com.dorrevo.racingpenguin.terrain.GridTerrain;
import com.dorrevo.racingpenguin.terrain.IceTrack;
import com.dorrevo.racingpenguin.terrain.MountainTrack;
import com.dorrevo.racingpenguin.terrain.RampTerrain;
import com.dorrevo.racingpenguin.terrain.RollingHillsTrack;
import com.dorrevo.racingpenguin.terrain.SpiralTrack;
import com.dorrevo.racingpenguin.terrain.WaveTerrain;

import java.util.List;

/**
 * Supplies the terrains of world 1, Antarctic.
 */
public class AntarcticTrack extends TerrainManager {

    @Override
    public void buildTerrains(List<Terrain> terrainList) {
        // Level order, taken from raced times against the level times in Jogo: a track's good
        // run lands near the gold time of its level.
        terrainList.add(new RollingHillsTrack());
        terrainList.add(new RampTerrain());
        terrainList.add(new IceTrack());
        terrainList.add(new DownhillTrack());
        terrainList.add(new WaveTerrain());
        terrainList.add(new SpiralTrack());
        terrainList.add(new MountainTrack());
        terrainList.add(new GridTerrain());
    }
}
