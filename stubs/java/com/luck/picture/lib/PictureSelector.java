// Stand-in for PictureSelector 2.5 (photo/video picker; not served in a fitting version). It has
// no gallery of its own: openGallery asks the system's document picker for the files (images,
// videos or both, one or many) and openCamera the camera app; obtainMultipleResult turns the files
// that come back into LocalMedia items, after the ones the screen passed in selectionData, up to
// maxSelectNum. Previews open the file in a viewer app.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    private final WeakReference<Activity> activity;
    private final WeakReference<Fragment> fragment;

    /** What the last forResult asked for; read back by obtainMultipleResult. */
    static Request pending;
    private static long nextId = 1;

    private PictureSelector(Activity activity, Fragment fragment) {
        this.activity = new WeakReference<>(activity);
        this.fragment = new WeakReference<>(fragment);
    }

    public static PictureSelector create(Activity activity) { return new PictureSelector(activity, null); }

    public static PictureSelector create(Fragment fragment) { return new PictureSelector(fragment.getActivity(), fragment); }

    public PictureSelectionModel openGallery(int chooseMode) { return new PictureSelectionModel(this, chooseMode, false); }

    public PictureSelectionModel openCamera(int chooseMode) { return new PictureSelectionModel(this, chooseMode, true); }

    public PictureSelectionModel themeStyle(int style) { return new PictureSelectionModel(this, PictureConfig.TYPE_ALL, false); }

    public void externalPictureAudio(String path) { PictureSelectionModel.view(getActivity(), path, "audio/*"); }

    Activity getActivity() { return activity.get(); }

    Fragment getFragment() { return fragment.get(); }

    /**
     * The result is rebuilt from the static pending request and from the URIs in the intent, so it
     * follows whichever forResult ran last; the library reads the list the picker stored in the
     * result intent. For a null intent this gives the earlier selection, while the library gives
     * an empty list.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        Request request = pending;
        List<LocalMedia> result = new ArrayList<>();
        if (request != null && request.selection != null) result.addAll(request.selection);
        if (data == null) return result;
        Context context = request != null ? request.context : null;
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) if (clip.getItemAt(i).getUri() != null) uris.add(clip.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        Bitmap shot = data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap ? (Bitmap) data.getExtras().get("data") : null;
        if (uris.isEmpty() && shot != null && context != null) {
            File f = new File(context.getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(f)) {
                shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
                uris.add(Uri.fromFile(f));
            } catch (Exception ignored) {
                // no file, no item
            }
        }
        int max = request != null && request.maxSelectNum > 0 ? request.maxSelectNum : Integer.MAX_VALUE;
        for (Uri uri : uris) {
            if (result.size() >= max) break;
            String path = pathOf(context, uri);
            boolean known = false;
            for (LocalMedia m : result) known |= path.equals(m.getPath());
            if (known) continue;
            String mime = mimeOf(context, uri, path);
            // Ids here come from a counter that starts at 1 for the whole process, not from the
            // media store row ids the library uses.
            LocalMedia media = new LocalMedia(nextId++, path, mime, mime.startsWith("video") || mime.startsWith("audio") ? durationOf(path) : 0);
            if (request != null) media.markCutAndCompressed(request.enableCrop, request.compress);
            result.add(media);
        }
        return result;
    }

    private static String pathOf(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        if (uri.getScheme() == null) return uri.toString();
        if (context != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (c != null && c.moveToFirst() && c.getString(0) != null) return c.getString(0);
            } catch (Exception ignored) {
                // the provider has no file path: keep the URI
            }
        }
        return uri.toString();
    }

    private static String mimeOf(Context context, Uri uri, String path) {
        String mime = null;
        if (context != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) mime = context.getContentResolver().getType(uri);
        if (mime == null) {
            int dot = path.lastIndexOf('.');
            if (dot >= 0) mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase());
        }
        return mime != null ? mime : "image/jpeg";
    }

    private static long durationOf(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return d != null ? Long.parseLong(d) : 0;
        } catch (Exception e) {
            return 0;
        } finally {
            try { retriever.release(); } catch (Exception ignored) { }
        }
    }

    static final class Request {
        final Context context;
        final List<LocalMedia> selection;
        final int maxSelectNum;
        final boolean enableCrop, compress;

        Request(Context context, List<LocalMedia> selection, int maxSelectNum, boolean enableCrop, boolean compress) {
            this.context = context;
            this.selection = selection;
            this.maxSelectNum = maxSelectNum;
            this.enableCrop = enableCrop;
            this.compress = compress;
        }
    }
}
