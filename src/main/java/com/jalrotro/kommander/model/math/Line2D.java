/*
 * Holds a line by two point references and projects other points onto the infinite line through
 * them. The direction-vector constructor derives the end point as start plus that vector.
 * getClosePoint uses the normalized direction and a dot product to find the foot of the
 * perpendicular. It writes that foot into the caller's closePoint and returns the distance to it.
 * The foot is not clamped to the segment, so it can lie beyond either end.
 */
package com.jalrotro.kommander.model.math;

/**
 * 二维直线对象
 */
public class Line2D {
    private Point2D start;
    private Point2D end;

    public Line2D(Point2D start, Point2D end) {
        this.start = start;
        this.end = end;
    }

    public void set(Point2D start, Point2D end) {
        this.start = start;
        this.end = end;
    }

    public Line2D(Point2D start, Vector2D dir) {
        this.start = start;
        this.end = start.add(dir);
    }

    /**
     * 返回中点
     */
    public Point2D midPoint() {
        return new Point2D((start.x + end.x) / 2f, (start.y + end.y) / 2f);
    }

    /**
     * 返回起始点
     */
    public Point2D startPoint() {
        return start;
    }

    /**
     * 返回结束点
     */
    public Point2D endPoint() {
        return end;
    }

    /**
     * 获取向量
     */
    public Vector2D vector() {
        return new Vector2D(start, end);
    }

    /**
     * 获取当前直线对象到指定点的最短距离点和最短距离
     * @param point            点
     * @param closePoint       直线对象到指定点所在垂线的交点
     * @return 返回最短距离
     */
    public float getClosePoint(Point2D point, Point2D closePoint) {
        // If start and end coincide, normalize returns (0,0), so the foot falls on start and the
        // result is simply the distance from start to point.
        Vector2D vector = vector().normalize();
        Vector2D lhs = new Vector2D(start, point);
        // The dot product with the unit direction is the signed distance along the line. For
        // example, start (0,0), end (2,0) and point (1,3) give 1, so the foot is (1,0) and the
        // returned distance is 3.
        vector = vector.multiply(lhs.dotProduct(vector));
        Point2D foot = start.add(vector);
        closePoint.x = foot.x;
        closePoint.y = foot.y;
        return point.distanceTo(closePoint);
    }
}
