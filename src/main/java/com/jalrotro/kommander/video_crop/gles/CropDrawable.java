/*
 * Holds a fixed full-viewport quad and a texture-coordinate buffer that setCrop rewrites. A GL
 * draw reads both buffers through the getters, using the given counts and strides. The cell bounds
 * are divided by col and row, so both must be greater than 0.
 */
package com.jalrotro.kommander.video_crop.gles;

import android.graphics.Rect;
import android.graphics.RectF;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A quad filling the viewport, textured with one part of the video frame. The frame is a grid of
 * col x row cells; setCrop picks cells and, optionally, a part of them.
 */
public class CropDrawable {
    private static final int SIZEOF_FLOAT = 4;
    private static final int COORDS_PER_VERTEX = 2;
    private static final int VERTEX_COUNT = 4;

    // Triangle strip: bottom left, bottom right, top left, top right.
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};

    private final FloatBuffer vertexArray = newBuffer(VERTICES);
    /**
     * Until setCrop is called, the whole frame is shown.
     */
    private final FloatBuffer texCoordArray = newBuffer(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});

    public void setCrop(Rect bound, int col, int row) {
        setCrop(bound, col, row, null);
    }

    /**
     * @param bound cells [left, right) x [top, bottom) of the col x row grid
     * @param crop  part of those cells as fractions (0..1, top-down), or null for all of them
     */
    public void setCrop(Rect bound, int col, int row, RectF crop) {
        float left = (float) bound.left / col;
        float right = (float) bound.right / col;
        float top = (float) bound.top / row;
        float bottom = (float) bound.bottom / row;
        if (crop != null) {
            // Width and height are taken before either edge moves, which is why right and bottom
            // are set before left and top change. For example, cells (1, 0, 2, 1) of a 2 x 1 grid
            // give left 0.5, right 1, top 0 and bottom 1, and crop (0, 0, 0.5, 0.5) then gives
            // right 0.75 and bottom 0.5.
            float w = right - left, h = bottom - top;
            right = left + w * crop.right;
            left = left + w * crop.left;
            bottom = top + h * crop.bottom;
            top = top + h * crop.top;
        }
        // Texture coordinates run bottom-up, the frame's rows top-down. Absolute puts leave the
        // buffer's position at 0 for a draw running on the GL thread.
        float[] coords = {left, 1f - bottom, right, 1f - bottom, left, 1f - top, right, 1f - top};
        // Same vertex order as VERTICES. With bottom 0.5 and top 0, the lower vertices get v = 0.5
        // and the upper vertices get v = 1.
        for (int i = 0; i < coords.length; i++) {
            texCoordArray.put(i, coords[i]);
        }
    }

    public FloatBuffer getVertexArray() {
        return vertexArray;
    }

    public FloatBuffer getTexCoordArray() {
        return texCoordArray;
    }

    public int getVertexCount() {
        return VERTEX_COUNT;
    }

    public int getCoordsPerVertex() {
        return COORDS_PER_VERTEX;
    }

    public int getVertexStride() {
        // 2 floats of 4 bytes give 8 bytes per vertex, the same as the texture-coordinate stride.
        return COORDS_PER_VERTEX * SIZEOF_FLOAT;
    }

    public int getTexCoordStride() {
        return 2 * SIZEOF_FLOAT;
    }

    private static FloatBuffer newBuffer(float[] values) {
        // Direct and in native byte order so GL can read it. The position is reset to 0 so a draw
        // starts at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * SIZEOF_FLOAT)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
