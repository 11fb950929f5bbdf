// Stand-in for ijkplayer (not served): the player interface and its listeners. The info codes
// passed to OnInfoListener are android.media.MediaPlayer's (3 rendering start, 700-703, 800, 801).
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import java.io.IOException;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * ijkplayer's interface also declares start, pause, seekTo, position and duration getters, and
 * completion, buffering and seek listeners; this stub has only these members.
 */
public interface IMediaPlayer {

    void setDataSource(Context context, Uri uri) throws IOException;

    void setDataSource(IMediaDataSource mediaDataSource);

    void prepareAsync();

    void setSurface(Surface surface);

    boolean isPlaying();

    void stop();

    void release();

    int getVideoWidth();

    int getVideoHeight();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
    }
}
