// Stand-in for the AliyunPlayer SDK's renderer (not served). It has no media decoder: a prepared
// source plays as a clip of NOMINAL_DURATION_MS on a clock, reporting prepared, rendering start,
// state changes, the position each second (InfoCode.CurrentPosition) and completion, looping when
// asked. It draws nothing on the surface it is given.
package com.aliyun.player;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.source.VidAuth;

class SilentPlayer implements AliPlayer {
    static final long NOMINAL_DURATION_MS = 15000;
    private static final long TICK_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private VidAuth source;
    private int state = idle;
    private long position;
    private boolean loop, autoPlay, renderingStarted;

    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnErrorListener onError;
    private OnRenderingStartListener onRenderingStart;
    private OnInfoListener onInfo;
    private OnLoadingStatusListener onLoading;
    private OnSeekCompleteListener onSeekComplete;
    private OnStateChangedListener onStateChanged;

    private final Runnable tick = new Runnable() {
        @Override public void run() {
            if (state != started) return;
            position = Math.min(position + TICK_MS, NOMINAL_DURATION_MS);
            if (onInfo != null) onInfo.onInfo(new InfoBean(InfoCode.CurrentPosition, position));
            if (position < NOMINAL_DURATION_MS) {
                handler.postDelayed(this, TICK_MS);
            } else if (loop) {
                position = 0;
                if (onInfo != null) onInfo.onInfo(new InfoBean(InfoCode.LoopingStart, 0));
                handler.postDelayed(this, TICK_MS);
            } else {
                setState(completion);
                if (onCompletion != null) onCompletion.onCompletion();
            }
        }
    };

    private void setState(int s) {
        state = s;
        if (onStateChanged != null) onStateChanged.onStateChanged(s);
    }

    @Override public void setDataSource(VidAuth source) { this.source = source; setState(initalized); }

    @Override public void prepare() {
        handler.post(() -> {
            if (source == null) {
                setState(error);
                if (onError != null) onError.onError(new ErrorInfo(-1, "no data source"));
                return;
            }
            if (onLoading != null) { onLoading.onLoadingBegin(); onLoading.onLoadingProgress(100, 0f); onLoading.onLoadingEnd(); }
            position = 0;
            setState(prepared);
            if (onPrepared != null) onPrepared.onPrepared();
            if (autoPlay && state == prepared) start();
        });
    }

    @Override public void start() {
        if (state != prepared && state != paused && state != completion && state != started) return;
        if (state == completion) position = 0;
        handler.removeCallbacks(tick);
        setState(started);
        if (!renderingStarted) {
            renderingStarted = true;
            if (onRenderingStart != null) onRenderingStart.onRenderingStart();
        }
        handler.postDelayed(tick, TICK_MS);
    }

    @Override public void pause() {
        if (state != started) return;
        handler.removeCallbacks(tick);
        setState(paused);
    }

    @Override public void stop() {
        handler.removeCallbacks(tick);
        if (state != idle) setState(stopped);
    }

    @Override public void release() {
        handler.removeCallbacksAndMessages(null);
        onPrepared = null; onCompletion = null; onError = null; onRenderingStart = null;
        onInfo = null; onLoading = null; onSeekComplete = null; onStateChanged = null;
        source = null;
        state = idle;
    }

    @Override public void reset() {
        handler.removeCallbacksAndMessages(null);
        source = null; position = 0; renderingStarted = false;
        setState(idle);
    }

    @Override public void redraw() { }

    @Override public void seekTo(long pos) {
        position = Math.max(0, Math.min(pos, NOMINAL_DURATION_MS));
        handler.post(() -> { if (onSeekComplete != null) onSeekComplete.onSeekComplete(); });
    }

    /**
     * Ignores the holder and draws nothing, unlike AliyunPlayer, which renders the video onto the
     * surface it is given.
     */
    @Override public void setDisplay(SurfaceHolder holder) { }
    @Override public void setAutoPlay(boolean autoPlay) { this.autoPlay = autoPlay; }
    @Override public void setLoop(boolean loop) { this.loop = loop; }
    @Override public boolean isLoop() { return loop; }

    @Override public void setOnPreparedListener(OnPreparedListener l) { onPrepared = l; }
    @Override public void setOnCompletionListener(OnCompletionListener l) { onCompletion = l; }
    @Override public void setOnErrorListener(OnErrorListener l) { onError = l; }
    /**
     * The listener is dropped and never called, unlike AliyunPlayer, which reports the video's
     * width and height through it.
     */
    @Override public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) { }
    @Override public void setOnRenderingStartListener(OnRenderingStartListener l) { onRenderingStart = l; }
    @Override public void setOnInfoListener(OnInfoListener l) { onInfo = l; }
    @Override public void setOnLoadingStatusListener(OnLoadingStatusListener l) { onLoading = l; }
    @Override public void setOnSeekCompleteListener(OnSeekCompleteListener l) { onSeekComplete = l; }
    /**
     * This listener and the track and snapshot listeners below are kept nowhere, so they never
     * fire here, while AliyunPlayer calls them.
     */
    @Override public void setOnSubtitleDisplayListener(OnSubtitleDisplayListener l) { }
    @Override public void setOnTrackChangedListener(OnTrackChangedListener l) { }
    @Override public void setOnStateChangedListener(OnStateChangedListener l) { onStateChanged = l; }
    @Override public void setOnSnapShotListener(OnSnapShotListener l) { }
}
