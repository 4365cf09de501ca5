// Stand-in for the AliyunPlayer SDK's player interface (a native video renderer, not served here).
// The stand-in renders nothing: it reports preparing, starting, position and completion to the
// listeners, so the screens that drive it run.
package com.aliyun.player;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.VidAuth;

public interface IPlayer {
    int idle = 0, initalized = 1, prepared = 2, started = 3, paused = 4, stopped = 5, completion = 6, error = 7;

    /**
     * This stub declares only a VidAuth source, whereas AliyunPlayer's IPlayer also accepts
     * UrlSource, VidSts and other source types.
     */
    void setDataSource(VidAuth source);
    void prepare();
    void start();
    void pause();
    void stop();
    void release();
    void reset();
    void redraw();
    void seekTo(long position);
    void setDisplay(SurfaceHolder holder);
    void setAutoPlay(boolean autoPlay);
    void setLoop(boolean loop);
    boolean isLoop();

    void setOnPreparedListener(OnPreparedListener l);
    void setOnCompletionListener(OnCompletionListener l);
    void setOnErrorListener(OnErrorListener l);
    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l);
    void setOnRenderingStartListener(OnRenderingStartListener l);
    void setOnInfoListener(OnInfoListener l);
    void setOnLoadingStatusListener(OnLoadingStatusListener l);
    void setOnSeekCompleteListener(OnSeekCompleteListener l);
    void setOnSubtitleDisplayListener(OnSubtitleDisplayListener l);
    void setOnTrackChangedListener(OnTrackChangedListener l);
    void setOnStateChangedListener(OnStateChangedListener l);
    void setOnSnapShotListener(OnSnapShotListener l);

    interface OnPreparedListener { void onPrepared(); }
    interface OnCompletionListener { void onCompletion(); }
    interface OnErrorListener { void onError(ErrorInfo errorInfo); }
    interface OnVideoSizeChangedListener { void onVideoSizeChanged(int width, int height); }
    interface OnRenderingStartListener { void onRenderingStart(); }
    interface OnInfoListener { void onInfo(InfoBean infoBean); }
    interface OnLoadingStatusListener {
        void onLoadingBegin();
        void onLoadingProgress(int percent, float kbps);
        void onLoadingEnd();
    }
    interface OnSeekCompleteListener { void onSeekComplete(); }
    /** Both generations of the subtitle callbacks, all optional. */
    interface OnSubtitleDisplayListener {
        default void onSubtitleShow(int trackIndex, long id, String data) { }
        default void onSubtitleHide(int trackIndex, long id) { }
        default void onSubtitleShow(long id, String data) { }
        default void onSubtitleHide(long id) { }
        default void onSubtitleExtAdded(int trackIndex, String url) { }
    }
    interface OnTrackChangedListener {
        void onChangedSuccess(TrackInfo trackInfo);
        void onChangedFail(TrackInfo trackInfo, ErrorInfo errorInfo);
    }
    interface OnStateChangedListener { void onStateChanged(int newState); }
    interface OnSnapShotListener { void onSnapShot(Bitmap bm, int with, int height); }
}
