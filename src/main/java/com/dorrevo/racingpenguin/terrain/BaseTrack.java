/*
 * Shared base for the tracks in this package, fixing getUnitScale at 1.25.
 */
package com.dorrevo.racingpenguin.terrain;

import com.dorrevo.racingpenguin.Terrain;

abstract public class BaseTrack extends Terrain {
    @Override
    public float getUnitScale() {
        return 1.25f;
    }
}
