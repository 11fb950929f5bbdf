// Stand-in for ijkplayer (not served; the original needs its native FFmpeg libraries): an
// IMediaPlayer backed by android.media.MediaPlayer. Options are stored; the one acted on is
// player option "start-on-prepared" (start playing once prepared unless it is 0).
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;
    /** Pixel format fourcc 'R','V','3','2' (little-endian). */
    public static final int SDL_FCC_RV32 = 'R' | 'V' << 8 | '3' << 16 | '2' << 24;

    private final MediaPlayer mPlayer = new MediaPlayer();
    /** Keyed "category:name". */
    private final Map<String, Long> mOptions = new HashMap<>();
    private OnPreparedListener mOnPreparedListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;

    public IjkMediaPlayer() {
        mPlayer.setOnPreparedListener(mp -> {
            Long startOnPrepared = mOptions.get(OPT_CATEGORY_PLAYER + ":start-on-prepared");
            if (startOnPrepared == null || startOnPrepared != 0) {
                mp.start();
            }
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(this);
            }
        });
        mPlayer.setOnErrorListener((mp, what, extra) ->
                mOnErrorListener != null && mOnErrorListener.onError(this, what, extra));
        // Only android.media.MediaPlayer info codes arrive here, so ijkplayer's own codes, such as
        // rotation changed or audio rendering start, never reach the listener.
        mPlayer.setOnInfoListener((mp, what, extra) ->
                mOnInfoListener != null && mOnInfoListener.onInfo(this, what, extra));
        mPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            if (mOnVideoSizeChangedListener != null) {
                // MediaPlayer reports display sizes, so pixels are square.
                mOnVideoSizeChangedListener.onVideoSizeChanged(this, width, height, 1, 1);
            }
        });
    }

    /** Nothing to do: there is no native profiler. */
    public static void native_profileEnd() {
    }

    public void setOption(int category, String name, long value) {
        mOptions.put(category + ":" + name, value);
    }

    public void setVolume(float leftVolume, float rightVolume) {
        mPlayer.setVolume(leftVolume, rightVolume);
    }

    public void setLooping(boolean looping) {
        mPlayer.setLooping(looping);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        mPlayer.setDataSource(context, uri);
    }

    @Override
    public void setDataSource(final IMediaDataSource mediaDataSource) {
        // android.media.MediaDataSource and this MediaPlayer overload exist only from API level
        // 23, whereas ijkplayer reads an IMediaDataSource through its native code on older levels
        // too.
        mPlayer.setDataSource(new MediaDataSource() {
            @Override
            public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
                return mediaDataSource.readAt(position, buffer, offset, size);
            }

            @Override
            public long getSize() throws IOException {
                return mediaDataSource.getSize();
            }

            @Override
            public void close() throws IOException {
                mediaDataSource.close();
            }
        });
    }

    @Override
    public void prepareAsync() {
        mPlayer.prepareAsync();
    }

    @Override
    public void setSurface(Surface surface) {
        mPlayer.setSurface(surface);
    }

    @Override
    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    /** Like ijkplayer, may be called in any state (MediaPlayer refuses it before prepare). */
    @Override
    public void stop() {
        try {
            mPlayer.stop();
        } catch (IllegalStateException e) {
            // not prepared yet: nothing plays
        }
    }

    @Override
    public void release() {
        mPlayer.release();
    }

    @Override
    public int getVideoWidth() {
        return mPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mPlayer.getVideoHeight();
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }
}
