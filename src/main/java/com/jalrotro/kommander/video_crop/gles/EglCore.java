/*
 * Sets up EGL on the default display. It initializes the display, picks one RGBA8888 config that
 * suits OpenGL ES 2 and both window and pbuffer surfaces, and creates one ES 2 context from it,
 * optionally sharing objects with another context. The surface helpers build window or pbuffer
 * surfaces from that same display and config, so any surface they return can be made current with
 * this context. Every EGL failure except swap and destroy becomes a RuntimeException carrying the
 * hex code from eglGetError.
 */
package com.jalrotro.kommander.video_crop.gles;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * An EGL display with one OpenGL ES 2 context, made on the calling thread. Surfaces made here can
 * be made current on that thread.
 */
public class EglCore {
    /** Flag: choose a config whose surfaces a video encoder can take. */
    private static final int FLAG_RECORDABLE = 1;

    private final EGLDisplay display;
    private final EGLConfig config;
    private final EGLContext context;

    /**
     * @param sharedContext context to share textures with; null or EGL_NO_CONTEXT for none
     */
    public EglCore(EGLContext sharedContext, int flags) {
        // Null is mapped to EGL_NO_CONTEXT, which eglCreateContext takes to mean no sharing, so
        // callers may pass either.
        if (sharedContext == null) sharedContext = EGL14.EGL_NO_CONTEXT;
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // eglInitialize writes the major version to version[0] and the minor to version[1];
        // neither is read afterwards.
        if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new RuntimeException("eglInitialize failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
        // The last three slots are a spare pair plus the terminator: without the flag the list
        // ends at the first EGL_NONE, so the trailing 0 and EGL_NONE are never read.
        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT | EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE, 0,
                EGL14.EGL_NONE
        };
        if ((flags & FLAG_RECORDABLE) != 0) {
            // Overwrites the spare pair so the list ends EGL_RECORDABLE_ANDROID, 1, EGL_NONE; with
            // 15 entries these are indices 12 and 13.
            attribs[attribs.length - 3] = EGLExt.EGL_RECORDABLE_ANDROID;
            attribs[attribs.length - 2] = 1;
        }
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Asks for at most one config; success with count 0 means nothing matched and is treated
        // as failure as well.
        if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw new RuntimeException("no EGL config for OpenGL ES 2");
        }
        config = configs[0];
        // Client version 2 matches the EGL_OPENGL_ES2_BIT required of the config above.
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        context = EGL14.eglCreateContext(display, config, sharedContext, contextAttribs, 0);
        if (context == null || context == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("eglCreateContext failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
    }

    EGLSurface createWindowSurface(Surface surface) {
        int[] attribs = {EGL14.EGL_NONE};
        return check(EGL14.eglCreateWindowSurface(display, config, surface, attribs, 0), "eglCreateWindowSurface");
    }

    EGLSurface createOffscreenSurface(int width, int height) {
        int[] attribs = {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE};
        return check(EGL14.eglCreatePbufferSurface(display, config, attribs, 0), "eglCreatePbufferSurface");
    }

    /** Makes the context current, drawing to draw and reading from read. */
    void makeCurrent(EGLSurface draw, EGLSurface read) {
        if (!EGL14.eglMakeCurrent(display, draw, read, context)) {
            throw new RuntimeException("eglMakeCurrent failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
    }

    boolean swapBuffers(EGLSurface surface) {
        return EGL14.eglSwapBuffers(display, surface);
    }

    void releaseSurface(EGLSurface surface) {
        EGL14.eglDestroySurface(display, surface);
    }

    private static EGLSurface check(EGLSurface surface, String call) {
        if (surface == null || surface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException(call + " failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
        return surface;
    }
}
