// Stand-in for PictureSelector 2.5's mime helpers (library not served in a fitting version).
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static int ofAll() { return PictureConfig.TYPE_ALL; }

    public static int ofImage() { return PictureConfig.TYPE_IMAGE; }

    /** The kind of a mime type such as "video/mp4": TYPE_IMAGE, TYPE_VIDEO or TYPE_AUDIO. */
    public static int getMimeType(String mimeType) {
        if (mimeType == null) return PictureConfig.TYPE_IMAGE;
        if (mimeType.startsWith("video")) return PictureConfig.TYPE_VIDEO;
        if (mimeType.startsWith("audio")) return PictureConfig.TYPE_AUDIO;
        return PictureConfig.TYPE_IMAGE;
    }

    /** Whether a path is a content:// URI rather than a file path. */
    public static boolean isContent(String path) {
        return path != null && path.startsWith("content://");
    }

    private PictureMimeType() { }
}
