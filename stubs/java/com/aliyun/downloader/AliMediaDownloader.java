// Stand-in for the AliyunPlayer SDK's VOD media downloader (native, not served). See
// AliDownloaderFactory: it reports preparing, progress and completion and stores no media.
package com.aliyun.downloader;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.source.VidAuth;

public interface AliMediaDownloader {
    void setSaveDir(String dir);
    void updateSource(VidAuth source);
    void selectItem(int index);
    void start();
    void stop();
    void release();
    void deleteFile();

    void setOnPreparedListener(OnPreparedListener l);
    void setOnProgressListener(OnProgressListener l);
    void setOnErrorListener(OnErrorListener l);
    void setOnCompletionListener(OnCompletionListener l);

    interface OnPreparedListener { void onPrepared(MediaInfo mediaInfo); }
    interface OnProgressListener {
        void onDownloadingProgress(int percent);
        void onProcessingProgress(int percent);
    }
    interface OnErrorListener { void onError(ErrorInfo errorInfo); }
    interface OnCompletionListener { void onCompletion(); }
}
