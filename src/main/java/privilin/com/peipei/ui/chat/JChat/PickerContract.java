package privilin.com.peipei.ui.chat.JChat;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/** The result PickerAlbumActivity returns: the picked photos and whether to send the originals. */
public class PickerContract {
    static final String PHOTO_LIST = "photo_list";
    static final String IS_ORIGINAL = "is_original";

    public static Intent makeResult(ArrayList<PhotoInfo> photos, boolean original) {
        Intent data = new Intent();
        data.putExtra(PHOTO_LIST, photos);
        data.putExtra(IS_ORIGINAL, original);
        return data;
    }

    /** The picked photos; empty for a cancelled picker (no intent). */
    @SuppressWarnings("unchecked")
    public static List<PhotoInfo> getPhotos(Intent data) {
        if (data == null || data.getSerializableExtra(PHOTO_LIST) == null) {
            return new ArrayList<PhotoInfo>();
        }
        return (List<PhotoInfo>) data.getSerializableExtra(PHOTO_LIST);
    }

    public static boolean isOriginal(Intent data) {
        return data != null && data.getBooleanExtra(IS_ORIGINAL, false);
    }
}
