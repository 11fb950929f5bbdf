/*
 * Integer rectangle stored as origin plus size, convertible to and from android.graphics.Rect,
 * with value equality and a strict-interior hit test.
 */
package com.jalrotro.kommander.cmd.model;

import android.graphics.Rect;

import java.util.Objects;

public class Bound implements Cloneable{
    public int x, y, w, h;

    public Bound() {
    }


    public Bound(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public Bound(Rect bound) {
        this(bound.left, bound.top, bound.width(), bound.height());
    }

    public Bound(Bound bound) {
        this(bound.x, bound.y, bound.w, bound.h);
    }

    /**
     * Rect takes right and bottom edges, so the size is added back: Bound(10, 20, 100, 50) becomes
     * Rect(10, 20, 110, 70).
     */
    public Rect toRect() {
        return new Rect(x, y, x + w, y + h);
    }

    @Override
    public String toString() {
        return "Bound{" +
                "x=" + x +
                ", y=" + y +
                ", w=" + w +
                ", h=" + h +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Bound bound = (Bound) o;
        return x == bound.x && y == bound.y && w == bound.w && h == bound.h;
    }

    /**
     * Strict comparisons leave the border out: with x=10 and w=100, x1 of 10 or 110 is outside
     * while 50 is inside.
     */
    public boolean contains(float x1, float y1) {
        return x1 > x && x1 < x + w
                && y1 > y && y1 < y + h;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x, y, w, h);
    }

    /**
     * super.clone copies the four int fields, so the copy changes independently of this Bound.
     */
    @Override
    public Bound clone() {
        try {
            return (Bound) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
