// Stand-in for the Jiguang JMessage IM SDK (cn.jpush.im): a recorded voice clip.
package cn.jpush.im.android.api.content;

import java.io.File;

import cn.jpush.im.android.api.enums.ContentType;

public class VoiceContent extends MessageContent {
    private final String localPath;
    private final int duration;

    /** A clip of the given file, duration in seconds. */
    public VoiceContent(File file, int duration) {
        this.localPath = file.getAbsolutePath();
        this.duration = duration;
    }

    public String getLocalPath() {
        return localPath;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public ContentType getContentType() {
        return ContentType.voice;
    }
}
