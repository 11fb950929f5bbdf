/*
 * A named crop region in source pixels that getCrop turns into fractions of its parent source's
 * size.
 */
package com.jalrotro.kommander.cmd.model;

import android.graphics.RectF;

public class CropSource {
    public int id;
    public String name;
    public int x, y, w, h;

    RectF cropRect;

    /**
     * The first call fixes the cached result and later calls return that same RectF whatever
     * parent is passed; x=480, w=960 on a 1920-wide parent gives left 0.25, right 0.75.
     */
    public RectF getCrop(Source parent) {
        if(cropRect != null) return cropRect;
        cropRect = new RectF();
        cropRect.left = (float) x / parent.width;
        cropRect.right = (float) (x + w) / parent.width;
        cropRect.top = (float) y / parent.height;
        cropRect.bottom = (float) (y + h) / parent.height;
        return cropRect;
    }
}
