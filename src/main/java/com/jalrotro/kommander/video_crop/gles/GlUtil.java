/*
 * Holds one shared 4x4 identity matrix, filled in once by the static initializer when the class
 * loads.
 */
package com.jalrotro.kommander.video_crop.gles;

import android.opengl.Matrix;

public class GlUtil {
    /** The 4x4 identity matrix; must not be changed. */
    public static final float[] IDENTITY_MATRIX = new float[16];

    static {
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    private GlUtil() {
    }
}
