// Stand-in for the AliyunPlayer SDK's downloader factory (native, not served). The downloader it
// makes fetches nothing: updateSource reports a one-track MediaInfo, start reports full progress
// and completion for the selected track, all on the main thread.
package com.aliyun.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.VidAuth;

import java.util.Collections;

public class AliDownloaderFactory {
    public static AliMediaDownloader create(Context context) {
        return new Downloader();
    }

    private static class Downloader implements AliMediaDownloader {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private VidAuth source;
        private int selected = -1;
        private OnPreparedListener onPrepared;
        private OnProgressListener onProgress;
        private OnErrorListener onError;
        private OnCompletionListener onCompletion;

        /**
         * The directory is ignored in this stub, unlike the SDK's downloader, which saves the
         * downloaded media there.
         */
        @Override public void setSaveDir(String dir) { }

        @Override public void updateSource(VidAuth source) {
            this.source = source;
            selected = -1;
            handler.post(() -> {
                if (onPrepared != null) onPrepared.onPrepared(new MediaInfo(Collections.singletonList(new TrackInfo(0))));
            });
        }

        @Override public void selectItem(int index) { selected = index; }

        @Override public void start() {
            handler.post(() -> {
                if (source == null || selected < 0) {
                    if (onError != null) onError.onError(new ErrorInfo(-1, source == null ? "no source" : "no track selected"));
                    return;
                }
                if (onProgress != null) { onProgress.onDownloadingProgress(100); onProgress.onProcessingProgress(100); }
                if (onCompletion != null) onCompletion.onCompletion();
            });
        }

        @Override public void stop() { handler.removeCallbacksAndMessages(null); }
        @Override public void release() { stop(); onPrepared = null; onProgress = null; onError = null; onCompletion = null; }
        /**
         * Does nothing here because this stub writes no file, whereas the SDK's deleteFile removes
         * the downloaded media.
         */
        @Override public void deleteFile() { }

        @Override public void setOnPreparedListener(OnPreparedListener l) { onPrepared = l; }
        @Override public void setOnProgressListener(OnProgressListener l) { onProgress = l; }
        @Override public void setOnErrorListener(OnErrorListener l) { onError = l; }
        @Override public void setOnCompletionListener(OnCompletionListener l) { onCompletion = l; }
    }
}
