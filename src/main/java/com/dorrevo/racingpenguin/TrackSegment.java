package com.dorrevo.racingpenguin;

import com.dorrevo.util.Vector2;

/**
 * One segment of a track: its start, middle and end control points.
 */
public class TrackSegment {

    public final Vector2 start;
    public final Vector2 middle;
    public final Vector2 end;

    public TrackSegment(Vector2 start, Vector2 middle, Vector2 end) {
        this.start = start;
        this.middle = middle;
        this.end = end;
    }
}
