package com.dorrevo.racingpenguin;

import com.dorrevo.util.Vector2;

import java.util.Random;

/**
 * A race track of getSegmentCount() segments. Segment i runs through the control points 2i
 * (start), 2i+1 (middle) and 2i+2 (end) of xs/ys; weights holds one wave amplitude per segment
 * (read in world 5 only).
 * <p>
 * RaceRenderer.loadTrack reads several getters as physics constants, not geometry: getGravity and
 * getFlightGravity (both divided by getUnitScale() squared), getCurvature (never 0), getWavePeriod
 * (never 0), getHorizontalDrag, getRisingDrag and getLookAhead. getAmplitudeY, getStepScale and
 * getAmplitudeRandom shape generate().
 */
public abstract class Terrain {

    /** Height of the start and end of every segment that generate() builds. */
    private static final float BASE_HEIGHT = 1f;
    /**
     * Drag defaults, the base that subclasses scale through super. Tuned by racing every level: a
     * player who holds on the way down finishes within the bronze time (more drag on rising speed
     * flattens the jumps but costs the speed the levels' times ask for).
     */
    private static final float HORIZONTAL_DRAG = 0.005f;
    private static final float RISING_DRAG = 0.03f;

    public float[] xs;
    public float[] ys;
    public float[] weights;

    /** Allocates and fills xs, ys and weights. */
    public abstract void initialize();

    public abstract int getSegmentCount();

    /** The number of fish the race reads from getCheckpoints(). */
    public int getPointCount() {
        return 10;
    }

    /**
     * getPointCount() control points spread evenly over the track, at even ids between 2 and
     * 2n-2, in ascending x.
     */
    public Vector2[] getCheckpoints() {
        int n = getSegmentCount();
        int[] ids = new int[getPointCount()];
        for (int k = 0; k < ids.length; k++) {
            ids[k] = 2 * ((k + 1) * n / (ids.length + 1));
        }
        return getPointsAt(ids);
    }

    /** A new vector for each id, from xs/ys as they are at the call. */
    public Vector2[] getPointsAt(int[] ids) {
        Vector2[] points = new Vector2[ids.length];
        for (int k = 0; k < ids.length; k++) {
            points[k] = new Vector2(xs[ids[k]], ys[ids[k]]);
        }
        return points;
    }

    /**
     * Fills points 0..2n of the arrays initialize() allocated; weights are left as they are. Each
     * segment is one hump, 2 * getStepScale() wide: start and end at the base height, the middle
     * half of getAmplitudeY() plus up to getAmplitudeRandom() above it (taller humps, raced,
     * throw the penguin onto the next hump's rising side). The random part comes from a seed
     * fixed by the segment count, so every device builds the same track for a level.
     */
    public void generate() {
        int n = getSegmentCount();
        Random random = new Random(n);
        float step = getStepScale();
        xs[0] = 0;
        ys[0] = BASE_HEIGHT;
        for (int i = 0; i < n; i++) {
            xs[i * 2 + 1] = xs[i * 2] + step;
            ys[i * 2 + 1] = BASE_HEIGHT + (getAmplitudeY() + getAmplitudeRandom() * random.nextFloat()) / 2;
            xs[i * 2 + 2] = xs[i * 2 + 1] + step;
            ys[i * 2 + 2] = BASE_HEIGHT;
        }
    }

    public float getUnitScale() {
        return 1;
    }

    /** Gravity while pressing. */
    public float getGravity() {
        return -20;
    }

    /** Gravity in free flight. */
    public float getFlightGravity() {
        return -2.5f;
    }

    /** Camera look-ahead in seconds. */
    public float getLookAhead() {
        return 1.5f;
    }

    /** Segment curvature. */
    public float getCurvature() {
        return 0.5f;
    }

    /** Wave period in seconds. */
    public int getWavePeriod() {
        return 1;
    }

    /** Horizontal drag. */
    public float getHorizontalDrag() {
        return HORIZONTAL_DRAG;
    }

    /** Drag on rising speed. */
    public float getRisingDrag() {
        return RISING_DRAG;
    }

    public float getAmplitudeY() {
        return 0.5f;
    }

    public float getStepScale() {
        return 1;
    }

    public float getAmplitudeRandom() {
        return 0.5f;
    }
}
