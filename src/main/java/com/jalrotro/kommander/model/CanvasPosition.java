/*
 * Mutable holder of the canvas view's six float values, all 0 until set.
 */
package com.jalrotro.kommander.model;

/**
 * The canvas view: x, y the visible offset, nx, ny the canvas origin, w, h its size.
 */
public class CanvasPosition {
    private float x, y, nx, ny, w, h;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    /**
     * nx and ny have no setters in this class, so code here can only read them.
     */
    public float getNx() {
        return nx;
    }

    public float getNy() {
        return ny;
    }

    public float getW() {
        return w;
    }

    public void setW(float w) {
        this.w = w;
    }

    public float getH() {
        return h;
    }

    public void setH(float h) {
        this.h = h;
    }
}
