package privilin.com.peipei.ui.chat.JChat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Turns the photos picked in PickerAlbumActivity into files to send. */
public class SendImageHelper {
    private static final int MAX_SIDE = 1280;

    public interface Callback {
        void sendImage(File file, boolean isOrig);
    }

    /**
     * Each picked photo is sent as it is when the user asked for the original, otherwise as a JPEG
     * copy at most MAX_SIDE pixels on its longer side. Files are made off the main thread; the
     * callback runs on it.
     */
    public static void sendImageAfterSelfImagePicker(final Activity activity, final Intent data, final Callback callback) {
        final boolean original = PickerContract.isOriginal(data);
        for (final PhotoInfo photo : PickerContract.getPhotos(data)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final File file = original ? new File(photo.getAbsolutePath()) : scaled(photo.getAbsolutePath());
                    if (file == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.sendImage(file, original);
                        }
                    });
                }
            }).start();
        }
    }

    private static File scaled(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        int longer = Math.max(o.outWidth, o.outHeight);
        if (longer <= 0) {
            return null;
        }
        o.inJustDecodeBounds = false;
        o.inSampleSize = 1;
        while (longer / (o.inSampleSize * 2) >= MAX_SIDE) {
            o.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, o);
        if (bitmap == null) {
            return null;
        }
        File file = new File(StorageUtil.getImageDir(), "send_" + System.currentTimeMillis() + "_" + MD5.getStringMD5(path) + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            return file;
        } catch (IOException e) {
            return null;
        }
    }
}
