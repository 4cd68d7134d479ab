package com.dorrevo.racingpenguin;

import java.util.ArrayList;
import java.util.List;

/**
 * A world's track set: its eight levels' terrains, in level order.
 */
public abstract class TerrainManager {

    public abstract void buildTerrains(List<Terrain> terrainList);

    /**
     * A fresh, initialised terrain for the level at this index (level - 1). Nothing is cached: the
     * race writes into the terrain's arrays and checkpoints.
     */
    public Terrain getTerrain(int index) {
        List<Terrain> terrains = new ArrayList<Terrain>();
        buildTerrains(terrains);
        Terrain terrain = terrains.get(index);
        terrain.initialize();
        return terrain;
    }
}
