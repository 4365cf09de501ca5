package privilin.com.peipei.ui.videoRecord;

import android.graphics.Bitmap;

/**
 * Hands the cover frame picked in SelCoverTimeActivity back to the upload screens, since a
 * full-size bitmap is too big for an intent.
 */
public class BitmapHolder {
    private static final BitmapHolder INSTANCE = new BitmapHolder();
    private Bitmap bitmap;

    private BitmapHolder() {
    }

    public static BitmapHolder getInstance() {
        return INSTANCE;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
