/*
 * Creates a width-by-height pbuffer through EglCore; release destroys only that EGL surface.
 */
package com.jalrotro.kommander.video_crop.gles;

/**
 * A pbuffer surface of the given size, drawn to off screen.
 */
public class OffscreenSurface extends EglSurfaceBase {

    public OffscreenSurface(EglCore eglCore, int width, int height) {
        super(eglCore, eglCore.createOffscreenSurface(width, height));
    }

    public void release() {
        releaseEglSurface();
    }
}
