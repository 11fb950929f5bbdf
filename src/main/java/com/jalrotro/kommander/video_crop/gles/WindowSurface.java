/*
 * Creates the EGL window surface for an android Surface and, when asked to, also releases that
 * Surface once the EGL surface is destroyed.
 */
package com.jalrotro.kommander.video_crop.gles;

import android.view.Surface;

/**
 * An EGL surface over an android Surface (a TextureView's, here).
 */
public class WindowSurface extends EglSurfaceBase {
    private final Surface surface;
    private final boolean releaseSurface;

    /**
     * @param releaseSurface whether releasing the EGL surface also releases the Surface
     */
    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        super(eglCore, eglCore.createWindowSurface(surface));
        this.surface = surface;
        this.releaseSurface = releaseSurface;
    }

    @Override
    public void releaseEglSurface() {
        super.releaseEglSurface();
        // Runs after the EGL surface is destroyed, so EGL no longer draws into the Surface when it
        // is released.
        if (releaseSurface) surface.release();
    }
}
