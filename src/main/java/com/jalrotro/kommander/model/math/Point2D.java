/*
 * Mutable 2D point. add returns a new point shifted by a vector, and distance is Euclidean via
 * hypot, so (0, 0) to (3, 4) is 5.
 */
package com.jalrotro.kommander.model.math;

public class Point2D {
    public float x;
    public float y;

    public Point2D(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Point2D add(Vector2D v) {
        return new Point2D(x + v.x, y + v.y);
    }

    public float distanceTo(Point2D p) {
        return distance(x, y, p.x, p.y);
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }
}
