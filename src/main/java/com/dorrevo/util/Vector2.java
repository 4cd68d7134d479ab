package com.dorrevo.util;

/**
 * A mutable 2D vector. The static helpers either change their first argument in place (add,
 * scale, normalize, rotate) or return a new vector and leave their arguments alone (sum, scaled).
 */
public class Vector2 {

    public float horizontal;
    public float vertical;

    public Vector2(float horizontal, float vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    public static float length(Vector2 v) {
        return (float) Math.sqrt(v.horizontal * v.horizontal + v.vertical * v.vertical);
    }

    public static float dot(Vector2 a, Vector2 b) {
        return a.horizontal * b.horizontal + a.vertical * b.vertical;
    }

    /** a + b as a new vector. */
    public static Vector2 sum(Vector2 a, Vector2 b) {
        return new Vector2(a.horizontal + b.horizontal, a.vertical + b.vertical);
    }

    /** v * factor as a new vector. */
    public static Vector2 scaled(Vector2 v, float factor) {
        return new Vector2(v.horizontal * factor, v.vertical * factor);
    }

    /** target += d. */
    public static void add(Vector2 target, Vector2 d) {
        target.horizontal += d.horizontal;
        target.vertical += d.vertical;
    }

    /** v *= factor. */
    public static void scale(Vector2 v, float factor) {
        v.horizontal *= factor;
        v.vertical *= factor;
    }

    /** Makes v one unit long; a zero vector stays as it is. */
    public static void normalize(Vector2 v) {
        float length = length(v);
        if (length != 0) {
            scale(v, 1 / length);
        }
    }

    /** Turns v counter-clockwise by the given angle in radians. */
    public static void rotate(Vector2 v, float radians) {
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        float h = v.horizontal * cos - v.vertical * sin;
        v.vertical = v.horizontal * sin + v.vertical * cos;
        v.horizontal = h;
    }
}
