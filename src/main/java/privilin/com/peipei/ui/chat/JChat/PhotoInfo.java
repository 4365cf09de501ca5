/*
 * Holds a picked photo's path and byte size; it has no equals, so lists compare PhotoInfo objects
 * by identity.
 */
package privilin.com.peipei.ui.chat.JChat;

import java.io.Serializable;

/** A photo picked in PickerAlbumActivity. */
public class PhotoInfo implements Serializable {
    private final String absolutePath;
    private final long size;

    public PhotoInfo(String absolutePath, long size) {
        this.absolutePath = absolutePath;
        this.size = size;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public long getSize() {
        return size;
    }
}
