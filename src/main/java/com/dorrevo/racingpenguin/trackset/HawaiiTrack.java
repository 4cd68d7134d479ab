/*
 * Adds world 5's eight terrains, each a new instance, to the end of the list it is given, one per
 * add call, so each terrain's list position follows its line here.
 */
package com.dorrevo.racingpenguin.trackset;

import com.dorrevo.racingpenguin.Terrain;
import com.dorrevo.racingpenguin.TerrainManager;
import com.dorrevo.racingpenguin.track2.ConstantTrackPreset;
import com.dorrevo.racingpenguin.track2.DescendingTrackPreset;
import com.dorrevo.racingpenguin.track2.DownhillTrackPreset;
import com.dorrevo.racingpenguin.track2.JumpTrackPreset;
import com.dorrevo.racingpenguin.track2.TrackLayoutFour;
import com.dorrevo.racingpenguin.track2.TrackLayoutOne;
import com.dorrevo.racingpenguin.track2.TrackLayoutThree;
import com.dorrevo.racingpenguin.track2.TrackLayoutTwo;

import java.util.List;

/**
 * Supplies the terrains of world 5, Hawaii.
 */
public class HawaiiTrack extends TerrainManager {

    @Override
    public void buildTerrains(List<Terrain> terrainList) {
        // Level order, taken from track length against the level times in Jogo.
        terrainList.add(new DescendingTrackPreset());
        // Entries already in terrainList stay ahead of these eight, and swapping two lines here
        // swaps which terrain sits at those two positions.
        terrainList.add(new DownhillTrackPreset());
        terrainList.add(new JumpTrackPreset());
        terrainList.add(new ConstantTrackPreset());
        terrainList.add(new TrackLayoutOne());
        terrainList.add(new TrackLayoutTwo());
        terrainList.add(new TrackLayoutThree());
        terrainList.add(new TrackLayoutFour());
    }
}
