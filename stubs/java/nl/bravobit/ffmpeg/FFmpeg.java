/*
 * Stand-in for bravobit's FFmpeg wrapper (nl.bravobit.ffmpeg), which runs a bundled native ffmpeg
 * binary: a device part. Plain stand-in: no binary is bundled, so it reports itself unsupported.
 */
package nl.bravobit.ffmpeg;

import android.content.Context;

public class FFmpeg {
    private static FFmpeg instance;

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) instance = new FFmpeg();
        return instance;
    }

    public boolean isSupported() {
        return false;
    }
}
