// Stand-in for the uCrop variant bundled with PictureSelector ("ucrop2", not published).
package com.yalantis.ucrop2.util;

public final class MimeType {
    public static boolean isHasVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video");
    }

    private MimeType() { }
}
