/*
 * Plays one video stream with ijkplayer and redraws each decoded frame, cropped per view, onto any
 * number of TextureViews through one EGL context owned by a private handler thread. load prepares
 * a muted, looping player; once it is prepared, init builds an offscreen EGL surface, an
 * external-texture program and a SurfaceTexture for the player to render into, and each
 * frame-available callback schedules drawFrame, which draws that texture onto every registered
 * entry's window surface. The add overloads register views, whether given by bound, Source,
 * CropSource or Layer, in a map keyed by each view's SurfaceTexture, and new entries are built on
 * the handler thread. open, onPause, onResume and the player's buffering and error callbacks move
 * a SurfaceState value and report it to the SurfaceStateListener, retrying a failed load up to
 * five times before reporting failure. Most EGL and GL work is posted to the handler thread, so it
 * runs in queue order on the thread where eglCore is made.
 */
package com.jalrotro.kommander.video_crop;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;
import android.view.TextureView;

import com.github.solon_foot.TLog;
import com.jalrotro.kommander.cmd.model.CropSource;
import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.cmd.model.Source;
import com.jalrotro.kommander.media.RawDataSourceProvider;
import com.jalrotro.kommander.video_crop.gles.CropDrawable;
import com.jalrotro.kommander.video_crop.gles.EglCore;
import com.jalrotro.kommander.video_crop.gles.EglSurfaceBase;
import com.jalrotro.kommander.video_crop.gles.GlUtil;
import com.jalrotro.kommander.video_crop.gles.OffscreenSurface;
import com.jalrotro.kommander.video_crop.gles.Texture2dProgram;
import com.jalrotro.kommander.video_crop.gles.WindowSurface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * One instance serves one grid cell, given by row and col, and owns its own player, handler thread
 * and EGL context.
 */
public class SurfaceHelper {

    /**
     * Replaced by each load; onPause and open(false) release it and set it to null.
     */
    private IMediaPlayer mIMediaPlayer;

    /**
     * Player output target, wrapping textureId; rebuilt by every init and released by onPause and
     * open(false).
     */
    SurfaceTexture mSurfaceTexture;

    Handler mHandler;

    /**
     * Checked by the frame listener both when a frame arrives and again when its delayed draw
     * runs, so clearing it in onPause also drops draws already queued.
     */
    boolean start = true;

    /**
     * Decoded video size reported in onPrepared; it sizes the offscreen read surface and the
     * program's texture size.
     */
    int width, height;

    private Texture2dProgram mProgram;

    /**
     * One entry per output view, keyed by that view's SurfaceTexture; drawFrame and the
     * handler-thread insert in add lock on it.
     */
    Map<SurfaceTexture, SurfaceEntry> map = new HashMap<>();

    /**
     * The frame delay is computed in integer milliseconds: 1000 / 60 = 16 ms.
     */
    private static final int FPS = 60;

    /**
     * Starts the handler thread before anything is posted, because post and postDelayed silently
     * drop work while the thread is not alive.
     */
    private SurfaceHelper() {
        mHandlerThread = new HandlerThread(getClass().getSimpleName());
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        // Queued first, so the EglCore exists before any later posted GL work such as init or a
        // new SurfaceEntry reads eglCore.
        post(() -> eglCore = new EglCore(EGL14.eglGetCurrentContext(), 1));
    }

    private EglCore eglCore;

    /**
     * Offscreen surface sized to the video; init makes it current, and drawFrame passes it as the
     * read surface when switching to each output surface.
     */
    private OffscreenSurface readSurface;

    /**
     * False only through the Context-only constructor; every public entry point except
     * removeSurface, drawFrame and quit checks it and returns early.
     */
    private boolean enable = true;

    /**
     * Does not chain to the private constructor, so no handler thread or EglCore is created; with
     * enable false, add, open, load, onPause and onResume do nothing.
     */
    public SurfaceHelper(Context context) {
        enable = false;
    }

    /**
     * Called from onPrepared with the video's decoded size, so the GL pipeline is rebuilt to match
     * each newly loaded stream.
     */
    private void reSize(int width, int height) {
        this.width = width;
        this.height = height;
        init();
    }

    /**
     * Builds the GL pipeline on the handler thread: it releases and recreates the read surface,
     * creates a texture, wraps it in a new SurfaceTexture and Surface, and hands that Surface to
     * the player before reporting opened.
     */
    private void init() {
        TLog.e("init read play");
        post(() -> {
            if (readSurface != null) readSurface.release();
            readSurface = new OffscreenSurface(eglCore, width, height);
            readSurface.makeCurrent();

            // Created once and reused across reinits; onPause releases it and sets it to null, so
            // the next init makes a fresh one.
            if (mProgram == null)
                mProgram = new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT);
            mProgram.setTexSize(width, height);

            textureId = mProgram.createTextureObject();
            // the player decodes into this texture; each frame is redrawn onto every registered surface
            if (mSurfaceTexture != null) mSurfaceTexture.release();
            mSurfaceTexture = new SurfaceTexture(textureId);
            if (surface != null) surface.release();
            // Each frame callback copies the current transform and defers the draw by 16 ms,
            // letting a view keep receiving frames without drawing on the callback itself.
            mSurfaceTextureListener = (surfaceTexture) -> {
                if (!start) {
                    TLog.e("stop");
                    return;
                }
                // A fresh array per frame, because the delayed task may run after the next
                // callback has already read a newer transform.
                final float[] mTmpMatrix = new float[16];
                surfaceTexture.getTransformMatrix(mTmpMatrix);
                postDelayed(() -> {
                    if (!start) {
                        TLog.e("stop2");
                        return;
                    }
                    // drawFrame runs before updateTexImage here, so each draw samples whatever
                    // image the previous update latched, and this frame's image is latched for the
                    // next draw.
                    drawFrame(mTmpMatrix);
                    try {
                        surfaceTexture.updateTexImage();
                    } catch (Exception e) {
                        e.printStackTrace();
                        TLog.e(e.getMessage(), e);
                    }
                }, 1000 / FPS);
            };
            // Passing mHandler makes frame callbacks arrive on the handler thread, where the EGL
            // context is current.
            mSurfaceTexture.setOnFrameAvailableListener(mSurfaceTextureListener, mHandler);
            surface = new Surface(mSurfaceTexture);
            // Needed when the player already exists; otherwise it would keep rendering into the
            // Surface just released above.
            if (mIMediaPlayer != null) mIMediaPlayer.setSurface(surface);
            if (mSurfaceStateListener != null) mSurfaceStateListener.opened();
            status = SurfaceState.opened;
        });
    }

    /**
     * External texture the player's SurfaceTexture writes into; drawFrame samples it for every
     * entry.
     */
    int textureId;
    /**
     * Kept in a field so the rendering-start info event can invoke it directly and kick off the
     * first draw.
     */
    SurfaceTexture.OnFrameAvailableListener mSurfaceTextureListener;
    private Surface surface;
    HandlerThread mHandlerThread;
    /**
     * Grid position of this helper; passed to every setCrop call and to Source.monitorToRect to
     * pick this cell's part of the picture.
     */
    public int row, col;
    /**
     * Stored by load even while closed, so open(true) and onResume can start playback later.
     */
    private Uri uri;
    private SurfaceStateListener mSurfaceStateListener;

    public void setSurfaceStateListener(SurfaceStateListener surfaceStateListener) {
        this.mSurfaceStateListener = surfaceStateListener;
    }

    /**
     * Callbacks mirror the SurfaceState values; the opened, closed and willClose calls arrive on
     * the handler thread, and willOpen and failed arrive on whichever thread calls load or the
     * player callbacks.
     */
    public interface SurfaceStateListener {
        void willOpen();

        void opened();

        void willClose();

        void closed();

        void failed();
    }

    /**
     * Whether playback is wanted; load stores the uri but does not start a player while this is
     * false.
     */
    boolean open = false;


    public enum SurfaceState {
        willOpen, opened, willClose, closed, failed, reload
    }


    private Context context;

    /**
     * Drives load's guards: willOpen and opened make repeat loads no-ops, and reload suppresses
     * the willOpen callback.
     */
    SurfaceState status = SurfaceState.closed;

    /**
     * Consecutive failed attempts; reset on prepare and after reporting failure.
     */
    private int mediaOpenCount = 0;

    public SurfaceHelper(Context context, int row, int col) {
        this();
        this.context = context;
        this.row = row;
        this.col = col;
        TLog.e(row, col, "created");
    }

    public SurfaceState getStatus() {
        return status;
    }

    /**
     * Work posted after quit has stopped the thread is dropped without error.
     */
    public void post(Runnable runnable) {
        if (mHandlerThread.isAlive())
            mHandler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delay) {
        if (mHandlerThread.isAlive())
            mHandler.postDelayed(runnable, delay);
    }

    /**
     * Pairs an output EGL surface with its crop geometry and viewport size; backup holds the
     * view's SurfaceTexture so the window surface can be rebuilt.
     */
    private class SurfaceEntry {
        EglSurfaceBase surface;
        SurfaceTexture backup;
        CropDrawable drawable;
        int width, height;

        public SurfaceEntry(EglSurfaceBase surface, CropDrawable drawable, int width, int height) {
            this.surface = surface;
            this.drawable = drawable;
            this.width = width;
            this.height = height;
        }

        /**
         * Builds its WindowSurface at once through recreate, so it must run on the handler thread
         * where eglCore is usable.
         */
        public SurfaceEntry(SurfaceTexture surface, CropDrawable drawable, int width, int height) {
            this.backup = surface;
            this.drawable = drawable;
            this.width = width;
            this.height = height;
            recreate();
        }

        /**
         * Releases the old EGL surface, ignoring errors because it may already be gone, then wraps
         * the same SurfaceTexture in a new Surface and WindowSurface.
         */
        public void recreate() {
            if (this.surface != null)
                try {
                    this.surface.releaseEglSurface();
                } catch (Exception ignored) {
                }
            this.surface = new WindowSurface(eglCore, new Surface(this.backup), false);
        }
    }

    /**
     * For a known SurfaceTexture this only updates size and crop on the caller's thread; a new one
     * is registered later on the handler thread.
     */
    public void add(SurfaceTexture surfaceTexture, Rect bound, int width, int height, RectF crop) {
        if (!enable) return;
        SurfaceEntry entry = map.get(surfaceTexture);
        if (entry != null) {
            entry.width = width;
            entry.height = height;
            // A null crop takes the three-argument setCrop here, while a new entry below always
            // passes crop, null or not, to the four-argument form.
            if (crop != null)
                entry.drawable.setCrop(bound, col, row, crop);
            else entry.drawable.setCrop(bound, col, row);
            return;
        }
        // Entry creation makes a WindowSurface on eglCore, so it is posted; a null SurfaceTexture,
        // for example from a view not yet laid out, is ignored there.
        post(() -> {
            if (surfaceTexture == null) {
                return;
            }
            synchronized (surfaceTexture) {
                try {
                    CropDrawable drawable = new CropDrawable();
                    drawable.setCrop(bound, col, row, crop);
                    SurfaceEntry newEntry = new SurfaceEntry(surfaceTexture, drawable, width, height);
                    synchronized (map) {
                        map.put(surfaceTexture, newEntry);
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }


    public void add(TextureView view, Rect bound, RectF crop) {
        if (!enable) return;
        // A zero-width or zero-height bound leaves the view unregistered, and its listener is not
        // replaced.
        if (bound.width() == 0 || bound.height() == 0) return;
        SurfaceEntry entry = map.get(view.getSurfaceTexture());
        if (entry != null) {
            entry.width = view.getWidth();
            entry.height = view.getHeight();
            entry.drawable.setCrop(bound, col, row, crop);
            TLog.e(bound, crop);
            return;
        }
        // Replaces any existing listener on the view; availability and size changes re-enter add,
        // which for a registered texture just updates size and crop.
        view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width,
                                                  int height) {
                add(surfaceTexture, bound, width, height, crop);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                add(surfaceTexture, bound, width, height, crop);
            }

            // Drops the entry on the handler thread; returning false tells the view it must not
            // release the SurfaceTexture itself.
            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                removeSurface(surfaceTexture);
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });
        try {
            // Registers at once if the view is already laid out, since its available callback may
            // have fired before the listener was set.
            if (view.getWidth() != 0) {
                add(view.getSurfaceTexture(), bound, view.getWidth(), view.getHeight(), crop);
            }
        } catch (Exception ignored) {
        }
    }

    public void add(TextureView view, Source source) {
        add(view, source, (RectF) null);
    }

    /**
     * The Source converts this helper's row and col into the bound rectangle the crop is computed
     * against.
     */
    public void add(TextureView view, Source source, RectF crop) {
        add(view, source.monitorToRect(row, col), crop);
    }

    /**
     * Without a CropSource the view gets the uncropped bound; otherwise the CropSource derives the
     * crop from the Source.
     */
    public void add(TextureView view, Source source, CropSource cropSource) {
        if (!enable) return;
        if (cropSource == null) add(view, source);
        else add(view, source, cropSource.getCrop(source));
    }

    public void add(TextureView view, Layer layer) {
        // A layer whose source is not known yet (source list not loaded) has nothing to show.
        if (!enable || layer.getSource() == null) return;
        add(view, layer.getSource(), layer.getCrop());
    }

    public void add(TextureView view, Rect bound) {
        if (!enable) return;
        add(view, bound, null);
    }

    /**
     * Draws the current external texture onto every entry: makes the entry's surface current, sets
     * the viewport to the entry's size, draws the entry's vertices and texture coordinates with
     * the frame transform, then swaps.
     */
    public void drawFrame(float[] textureMatrix) {
        synchronized (map) {
            for (Map.Entry<SurfaceTexture, SurfaceEntry> entry : map.entrySet()) {
                SurfaceEntry e = entry.getValue();
                try {
                    // Entries without an EGL surface are skipped rather than failing the whole
                    // pass.
                    if (e.surface == null) continue;
                    e.surface.makeCurrentReadFrom(readSurface);
                    GLES20.glViewport(0, 0, e.width, e.height);
                    CropDrawable d = e.drawable;
                    mProgram.draw(GlUtil.IDENTITY_MATRIX, d.getVertexArray(), 0,
                            d.getVertexCount(), d.getCoordsPerVertex(),
                            d.getVertexStride(), textureMatrix, d.getTexCoordArray(), textureId,
                            d.getTexCoordStride());
                    e.surface.swapBuffers();
                } catch (Exception ex) {
                    // After any failure on an entry, its window surface is rebuilt from the saved
                    // SurfaceTexture, so it can draw again on a later frame.
                    e.recreate();
                }
            }
        }
    }

    /**
     * Same as adding: an already registered view only gets its size and crop refreshed.
     */
    public void update(TextureView textureView, Layer layer) {
        add(textureView, layer);
    }

    /**
     * Options are set before a data source is attached, since the player reads them when it
     * prepares; volume is zero and looping is on.
     */
    private IjkMediaPlayer createPlayer() {
        IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-all-videos", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "initial_timeout", 5);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "stimeout", 5);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "http-detect-range-support", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "min-frames", 10);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max_cached_duration", 1000);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
        ijkMediaPlayer.setVolume(0, 0);
        ijkMediaPlayer.setLooping(true);
        return ijkMediaPlayer;
    }

    public void load(String path) {
        if (path == null) return;
        TLog.e(path);
        load(Uri.parse(path));
    }

    /**
     * Full reload used when buffering lasts too long; it remembers start, tears everything down
     * through onPause, then reloads with start restored.
     */
    Runnable preReload = () -> {
        boolean start = this.start;
        onPause();
        // Queued after the cleanup that onPause posts, so the load starts only once the old GL
        // objects are released.
        post(() -> {
            this.start = start;
            load(uri);
        });
    };

    public boolean isOpen() {
        return open;
    }

    public boolean isPlaying() {
        return mIMediaPlayer != null && mIMediaPlayer.isPlaying();
    }

    /**
     * true starts the stored uri if there is one; false tears down the player and GL objects on
     * the handler thread and reports closed 16 ms later.
     */
    public void open(boolean open) {
        if (!enable) return;
        this.open = open;
        if (open) {
            if (this.uri != null) load(this.uri);
        } else {
            post(() -> {
                status = SurfaceState.willClose;
                if (mSurfaceStateListener != null) mSurfaceStateListener.willClose();
                if (mIMediaPlayer != null) {
                    mIMediaPlayer.setSurface(null);
                    mIMediaPlayer.stop();
                    mIMediaPlayer.release();
                    mIMediaPlayer = null;
                    IjkMediaPlayer.native_profileEnd();
                }
                if (readSurface != null) readSurface.release();
                if (mSurfaceTexture != null) mSurfaceTexture.release();
                if (surface != null) surface.release();
                postDelayed(() -> {
                    if (mSurfaceStateListener != null) mSurfaceStateListener.closed();
                    status = SurfaceState.closed;
                }, 1000 / FPS);
            });
        }
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * After a successful open, status stays opened, so calling load with another uri only stores
     * it; playback switches only after onPause, a close or a reload.
     */
    public void load(Uri uri) {
        if (uri == null) return;
        TLog.e(uri);
        if (!enable) return;
        this.uri = uri;
        if (!isOpen()) return;
        TLog.e(status, SurfaceState.willOpen);
        if (status == SurfaceState.willOpen || status == SurfaceState.opened) return;
        // Error retries and buffering reloads arrive with status reload, so listeners get willOpen
        // only on a fresh open.
        if (status != SurfaceState.reload && mSurfaceStateListener != null)
            mSurfaceStateListener.willOpen();
        status = SurfaceState.willOpen;
        if (mIMediaPlayer != null) {
            mIMediaPlayer.stop();
            mIMediaPlayer.release();
        }
        mIMediaPlayer = createPlayer();
        isPlaying = false;
        try {
            // Raw resources are read by id from the path; for example a path of "/123" becomes
            // substring "123" and id 123.
            if ("android.resource".equals(uri.getScheme())) {
                mIMediaPlayer.setDataSource(
                        RawDataSourceProvider.create(context,
                                Integer.parseInt(uri.getPath().substring(1))));
            } else mIMediaPlayer.setDataSource(context, uri);
            mIMediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            TLog.e(e);
            status = SurfaceState.closed;
            // Each failure retries at once by recursion: counts 1 to 5 retry, and the sixth
            // failure reports failed and resets the count to 0.
            if (++mediaOpenCount > 5) {
                if (mSurfaceStateListener != null) mSurfaceStateListener.failed();
                status = SurfaceState.failed;
                mediaOpenCount = 0;
            } else {
                load(uri);
            }
        }
        // Preparation gives the real video size, so the GL pipeline is built here rather than at
        // load time.
        mIMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                TLog.e("prepare");
                isPlaying = true;
                reSize(iMediaPlayer.getVideoWidth(), iMediaPlayer.getVideoHeight());
                mediaOpenCount = 0;
            }
        });
        TLog.e("error", "xx", this.uri);
        mIMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                TLog.e(iMediaPlayer, i, i1);
                // An error before the first prepare is reported as failed at once with no retry;
                // only errors during playback are retried.
                if (!isPlaying) {
                    if (mSurfaceStateListener != null) mSurfaceStateListener.failed();
                    status = SurfaceState.failed;
                    return false;
                }
                mediaOpenCount++;
                if (mediaOpenCount > 5) {
                    if (mSurfaceStateListener != null) mSurfaceStateListener.failed();
                    status = SurfaceState.failed;
                    mediaOpenCount = 0;
                } else {
                    status = SurfaceState.reload;
                    load(uri);
                }
                return false;
            }
        });
        mIMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                switch (what) {
                    case 700:
                        TLog.d("ijkplayer==",
                                "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                        break;
                    case 3:
                        TLog.d("ijkplayer==",
                                "MEDIA_INFO_VIDEO_RENDERING_START:");

                        // Calls the frame listener directly so the first draw and texture latch
                        // happen even if no frame-available callback has come yet.
                        if (mSurfaceTextureListener != null && mSurfaceTexture != null) {
                            mSurfaceTextureListener.onFrameAvailable(mSurfaceTexture);
                        }
                        break;
                    case 701:
                        TLog.d("ijkplayer==",
                                "MEDIA_INFO_BUFFERING_START:");
                        // A buffering stall that lasts over 1000 ms, without a buffering-end event
                        // cancelling it, triggers preReload.
                        status = SurfaceState.reload;
                        postDelayed(preReload, 1000);
                        break;
                    case 702:
                        TLog.d("ijkplayer==",
                                "MEDIA_INFO_BUFFERING_END:");
                        if (mHandler != null)
                            mHandler.removeCallbacks(preReload);
                        break;
                    case 703:
                        TLog.d("ijkplayer==",
                                "MEDIA_INFO_NETWORK_BANDWIDTH: " + extra);
                        break;
                    case 800:
                        TLog.d("ijkplayer==",
                                "MEDIA_INFO_BAD_INTERLEAVING:");
                        break;
                    case 801:
                        TLog.d("ijkplayer==",
                                "MEDIA_INFO_NOT_SEEKABLE:");
                        break;
                    case 802:
                        TLog.d("ijkplayer==",
                                "MEDIA_INFO_METADATA_UPDATE:");
                        break;
                    case 901:
                        TLog.d("ijkplayer==",
                                "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
                        break;
                    case 902:
                        TLog.d("ijkplayer==",
                                "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
                        break;
                    case 10001:
                        TLog.d("ijkplayer==",
                                "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + extra);
                        break;
                    case 10002:
                        TLog.d("ijkplayer==",
                                "MEDIA_INFO_AUDIO_RENDERING_START:");
                        break;
                    default:
                        break;
                }
                // Every info event counts as handled, including codes only logged or ignored.
                return true;
            }
        });
    }

    /**
     * Cancels any pending reload and quits the thread after 100 ms so tasks already queued can
     * still run; the program is released on the caller's thread.
     */
    public void quit() {
        if (mHandler != null)
            mHandler.removeCallbacks(preReload);
        if (mHandlerThread != null && mHandler != null) {
            postDelayed(() -> mHandlerThread.quit(), 100);
        }
        if (mProgram != null) mProgram.release();
    }

    /**
     * Set when a player prepares; onError uses it to tell a failed start apart from a failure
     * during playback.
     */
    boolean isPlaying = false;

    /**
     * load runs before start is set; if the helper was never paused, status is still opened and
     * load returns at once.
     */
    public void onResume() {
        if (!enable) return;
        load(uri);
        start = true;
    }

    /**
     * The player is torn down synchronously on the caller's thread; GL objects are released later
     * on the handler thread.
     */
    public void onPause() {
        if (!enable) return;
        start = false;
        // Keeps reload so preReload's following load skips the willOpen callback.
        if (status != SurfaceState.reload) status = SurfaceState.willClose;
        if (mIMediaPlayer != null) {
            mIMediaPlayer.setSurface(null);
            mIMediaPlayer.stop();
            mIMediaPlayer.release();
            mIMediaPlayer = null;
            IjkMediaPlayer.native_profileEnd();
        }
        if (mHandler != null)
            mHandler.removeCallbacks(preReload);
        // Entries stay in the map with their EGL surfaces released; drawFrame's catch rebuilds an
        // entry through recreate when drawing on it fails.
        post(() -> {
            for (Map.Entry<SurfaceTexture, SurfaceEntry> entry : map.entrySet()) {
                try {
                    entry.getValue().surface.releaseEglSurface();
                } catch (Exception e) {
                    TLog.e(e);
                }
            }
            if (mProgram != null) {
                mProgram.release();
                mProgram = null;
            }
            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
                mSurfaceTexture = null;
            }
            if (surface != null) {
                surface.release();
                surface = null;
            }
            if (readSurface != null) readSurface.release();
        });
    }

    /**
     * The lock only covers posting; the removal itself runs on the handler thread, in order with
     * draws and inserts queued there.
     */
    public void removeSurface(Object surfaceTexture) {
        synchronized (map) {
            post(() -> {
                SurfaceEntry entry = map.remove(surfaceTexture);
                if (entry == null) {
                    TLog.e("remove surface error", map.size());
                } else if (entry.surface != null) {
                    entry.surface.releaseEglSurface();
                }
            });
        }
    }
}
