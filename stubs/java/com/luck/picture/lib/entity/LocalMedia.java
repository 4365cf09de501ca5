// Stand-in for PictureSelector 2.5's picked item (library not served in a fitting version).
package com.luck.picture.lib.entity;

public class LocalMedia {
    private long id;
    private String path;
    private String realPath;
    private String cutPath;
    private String compressPath;
    private String androidQToPath;
    private String mimeType;
    private long duration;
    private boolean cut;
    private boolean compressed;

    public LocalMedia() { }

    public LocalMedia(long id, String path, String mimeType, long duration) {
        this.id = id;
        this.path = path;
        this.realPath = path;
        this.mimeType = mimeType;
        this.duration = duration;
    }

    public long getId() { return id; }
    public String getPath() { return path; }
    public String getRealPath() { return realPath; }
    public void setRealPath(String realPath) { this.realPath = realPath; }
    public String getCutPath() { return cutPath; }
    public String getCompressPath() { return compressPath; }
    /**
     * Nothing here sets this path, so it stays null, while the library can fill it on Android Q
     * and later.
     */
    public String getAndroidQToPath() { return androidQToPath; }
    public String getMimeType() { return mimeType; }
    public long getDuration() { return duration; }
    public boolean isCut() { return cut; }
    public boolean isCompressed() { return compressed; }

    /** The selector neither crops nor compresses: the "output" of each is the picked file. */
    public void markCutAndCompressed(boolean cut, boolean compressed) {
        this.cut = cut;
        this.compressed = compressed;
        if (cut) cutPath = path;
        if (compressed) compressPath = path;
    }
}
