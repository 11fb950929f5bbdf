/*
 * A mutable 2D vector with public x and y fields and helpers for arithmetic, rotation, angle and
 * parallelism tests. multiply, rotateBy, normalize and add each return a new vector and leave this
 * one unchanged. Float comparisons go through MathHelper with the absolute tolerance TOL unless
 * the caller passes another tolerance.
 */
package com.jalrotro.kommander.model.math;

/**
 * 2D向量对象
 */
public final class Vector2D {


    public static final Vector2D yAxis = new Vector2D(0f, 1f);
    public static final Vector2D xAxis = new Vector2D(1f, 0f);
    public static final Vector2D ZERO = new Vector2D(0f, 0f);
    public float x;
    public float y;

    public Vector2D() {
    }

    public Vector2D(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Builds the difference from the first coordinate pair to the second, so (1,1,4,5) gives
     * (3,4).
     */
    public Vector2D(float x1, float y1, float x2, float y2) {
        this.x = x2 - x1;
        this.y = y2 - y1;
    }

    public Vector2D(Point2D startPoint, Point2D endPoint) {
        this.x = endPoint.x - startPoint.x;
        this.y = endPoint.y - startPoint.y;
    }

    public Vector2D multiply(float factor) {
        Vector2D vector = new Vector2D();
        vector.x = this.x * factor;
        vector.y = this.y * factor;
        return vector;
    }

    /**
     * The cross product sign selects the branch. For this=(1,0): vector (0,-1) has cross -1 and
     * returns π/2, and vector (0,1) has cross 1 and returns 3π/2. A same-direction vector has
     * cross 0 and returns 2π, not 0.
     */
    public float angleTo(Vector2D vector) {
        float cross = x * vector.y - y * vector.x;
        float angle = (float) Math.acos(dotProduct(vector) / length() / vector.length());
        if (cross < 0) {
            return angle;
        }
        return (float) (Math.PI * 2 - angle);
    }

    /**
     * Applies the standard rotation matrix, so (1,0) rotated by π/2 becomes about (0,1).
     */
    public Vector2D rotateBy(float radian) {
        Vector2D vector = new Vector2D();
        double s = Math.sin(radian);
        double c = Math.cos(radian);
        vector.x = (float) (this.x * c - this.y * s);
        vector.y = (float) (this.x * s + this.y * c);
        return vector;
    }

    public float dotProduct(Vector2D lhs) {
        return lhs.x * this.x + lhs.y * this.y;
    }

    public Vector2D normalize() {
        Vector2D vector = new Vector2D();
        float len = this.length();
        // A length within TOL of zero leaves the result at (0,0) instead of dividing by nearly
        // zero.
        if (!MathHelper.isZero(len)) {
            vector.x = this.x / len;
            vector.y = this.y / len;
        }
        return vector;
    }

    public float length() {
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 判断是否平行（同向或反向）
     */
    public boolean isParallelTo(Vector2D vector) {
        return isParallelTo(vector, MathHelper.TOL);
    }

    /**
     * 判断是否平行（同向或反向）
     */
    public boolean isParallelTo(Vector2D vector, float tol) {
        // The cross terms are compared with an absolute tolerance. Longer vectors therefore need a
        // proportionally smaller angle to count as parallel.
        return MathHelper.equals(vector.x * y, vector.y * x, tol);
    }

    /**
     * 判断是否平行同向
     */
    public boolean isParallelDirTo(Vector2D vector) {
        return isParallelDirTo(vector, MathHelper.TOL);
    }

    /**
     * 判断是否平行同向
     */
    public boolean isParallelDirTo(Vector2D vector, float tol) {
        // The check compares the cross terms and requires a positive dot product, so opposite
        // vectors such as (1,0) and (−1,0) do not pass.
        return MathHelper.equals(vector.x * y, vector.y * x, tol) && dotProduct(vector) > 0;
    }

    public Vector2D add(Vector2D vector2D) {
        return new Vector2D(this.x + vector2D.x, this.y + vector2D.y);
    }
}
