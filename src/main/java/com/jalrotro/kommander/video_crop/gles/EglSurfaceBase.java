/*
 * Wraps one EGLSurface made by an EglCore and routes making it current, swapping and destroying it
 * through that core, so the surface is always used with the core's display and context.
 */
package com.jalrotro.kommander.video_crop.gles;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

/**
 * One EGL surface of an EglCore.
 */
public class EglSurfaceBase {
    protected final EglCore eglCore;
    private EGLSurface eglSurface;

    protected EglSurfaceBase(EglCore eglCore, EGLSurface eglSurface) {
        this.eglCore = eglCore;
        this.eglSurface = eglSurface;
    }

    public void makeCurrent() {
        eglCore.makeCurrent(eglSurface, eglSurface);
    }

    /** Draws to this surface while reading from readSurface. */
    public void makeCurrentReadFrom(EglSurfaceBase readSurface) {
        // Only this object's core context is bound, so readSurface should come from the same
        // EglCore display.
        eglCore.makeCurrent(eglSurface, readSurface.eglSurface);
    }

    /** Posts what was drawn; false if the surface is gone. */
    public boolean swapBuffers() {
        return eglCore.swapBuffers(eglSurface);
    }

    public void releaseEglSurface() {
        eglCore.releaseSurface(eglSurface);
        // Drops the handle after destroying it so this object no longer holds the destroyed
        // surface.
        eglSurface = EGL14.EGL_NO_SURFACE;
    }
}
