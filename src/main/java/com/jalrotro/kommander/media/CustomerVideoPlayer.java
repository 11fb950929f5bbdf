/*
 * TextureView that plays one URI through IjkMediaPlayer. Playback needs both a URI and a Surface,
 * and open runs whenever either arrives, so setVideoURI may come before or after the texture is
 * ready. Each open releases the previous player first. Listeners are handed to the player only in
 * open, so they must be set before the URI or the texture arrives to reach that player.
 */
package com.jalrotro.kommander.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Video view: plays the set URI with an IjkMediaPlayer onto its texture, once the texture is
 * available.
 */
public class CustomerVideoPlayer extends TextureView implements TextureView.SurfaceTextureListener {
    private Uri uri;
    private Surface surface;
    private IjkMediaPlayer player;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener;

    public CustomerVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        open();
    }

    public Uri getUri() {
        return uri;
    }

    public void stopPlayback() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener l) {
        onVideoSizeChangedListener = l;
    }

    private void open() {
        // If either part is missing this only waits; the later arrival calls open again.
        if (uri == null || surface == null) return;
        stopPlayback();
        player = new IjkMediaPlayer();
        player.setOnPreparedListener(onPreparedListener);
        player.setOnErrorListener(onErrorListener);
        player.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
        try {
            player.setDataSource(getContext(), uri);
            player.setSurface(surface);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // A setup failure is reported through the error listener as what 1, extra 0, the same
            // way as an async error. The failed player stays in the field until the next
            // stopPlayback.
            if (onErrorListener != null) onErrorListener.onError(player, 1, 0);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
        surface = new Surface(st);
        open();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
        stopPlayback();
        surface.release();
        surface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself. surface is nulled
        // so that a new URI waits for the next texture.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture st) {
    }
}
