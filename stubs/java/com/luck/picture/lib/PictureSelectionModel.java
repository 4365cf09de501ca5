// Stand-in for PictureSelector 2.5's option builder (library not served in a fitting version).
// The options that shape the library's own gallery screen (style, columns, camera cell, zoom,
// orientation, quality) have nothing to shape here and are accepted as they are; the ones that
// decide the result (kind of media, single or multiple, max count, earlier selection, crop and
// compress flags) are applied. See PictureSelector.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureSelectionModel {
    private static final int CALLBACK_REQUEST = 0x5e1;
    private final PictureSelector selector;
    private final int chooseMode;
    private final boolean camera;
    private int selectionMode = PictureConfig.MULTIPLE;
    private int maxSelectNum = 9;
    private int maxVideoSelectNum = 1;
    private boolean enableCrop, compress;
    private List<LocalMedia> selection = new ArrayList<>();

    PictureSelectionModel(PictureSelector selector, int chooseMode, boolean camera) {
        this.selector = selector;
        this.chooseMode = chooseMode;
        this.camera = camera;
    }

    public PictureSelectionModel imageEngine(ImageEngine engine) { return this; }
    public PictureSelectionModel loadImageEngine(ImageEngine engine) { return this; }
    public PictureSelectionModel isWeChatStyle(boolean b) { return this; }
    public PictureSelectionModel isUseCustomCamera(boolean b) { return this; }
    public PictureSelectionModel isWithVideoImage(boolean b) { return this; }
    public PictureSelectionModel isReturnEmpty(boolean b) { return this; }
    public PictureSelectionModel closeAndroidQChangeWH(boolean b) { return this; }
    public PictureSelectionModel closeAndroidQChangeVideoWH(boolean b) { return this; }
    public PictureSelectionModel isPreviewImage(boolean b) { return this; }
    public PictureSelectionModel isPreviewVideo(boolean b) { return this; }
    public PictureSelectionModel isEnablePreviewAudio(boolean b) { return this; }
    public PictureSelectionModel isCamera(boolean b) { return this; }
    public PictureSelectionModel isZoomAnim(boolean b) { return this; }
    public PictureSelectionModel synOrAsy(boolean b) { return this; }
    public PictureSelectionModel isCompress(boolean b) { compress = b; return this; }
    public PictureSelectionModel isEnableCrop(boolean b) { enableCrop = b; return this; }
    public PictureSelectionModel showCropFrame(boolean b) { return this; }
    public PictureSelectionModel scaleEnabled(boolean b) { return this; }
    public PictureSelectionModel isDragFrame(boolean b) { return this; }
    public PictureSelectionModel isNotPreviewDownload(boolean b) { return this; }
    public PictureSelectionModel maxSelectNum(int n) { maxSelectNum = n; return this; }
    /**
     * The minimum count is ignored here, so a result with fewer items than asked is still passed
     * on; the library instead keeps its picker open until minSelectNum items are chosen.
     */
    public PictureSelectionModel minSelectNum(int n) { return this; }
    /**
     * Here this value only decides whether a videos-only gallery pick may take several files, and
     * the number of videos returned is not capped by it; the library limits the videos chosen to
     * this number.
     */
    public PictureSelectionModel maxVideoSelectNum(int n) { maxVideoSelectNum = n; return this; }
    public PictureSelectionModel imageSpanCount(int n) { return this; }
    public PictureSelectionModel setRequestedOrientation(int o) { return this; }
    public PictureSelectionModel selectionMode(int mode) { selectionMode = mode; return this; }
    public PictureSelectionModel cutOutQuality(int q) { return this; }
    public PictureSelectionModel minimumCompressSize(int kb) { return this; }
    public PictureSelectionModel withAspectRatio(int x, int y) { return this; }

    public PictureSelectionModel selectionData(List<LocalMedia> list) {
        selection = list != null ? new ArrayList<>(list) : new ArrayList<>();
        return this;
    }

    private Intent request() {
        Activity activity = selector.getActivity();
        int max = selectionMode == PictureConfig.SINGLE ? 1 : maxSelectNum;
        PictureSelector.pending = new PictureSelector.Request(activity != null ? activity.getApplicationContext() : null,
                selectionMode == PictureConfig.SINGLE ? new ArrayList<>() : selection, max, enableCrop, compress);
        if (camera) return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE);
        switch (chooseMode) {
            case PictureConfig.TYPE_IMAGE: intent.setType("image/*"); break;
            case PictureConfig.TYPE_VIDEO: intent.setType("video/*"); break;
            case PictureConfig.TYPE_AUDIO: intent.setType("audio/*"); break;
            default:
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        }
        // many files, unless only videos are asked for and only one of them may be taken
        boolean multiple = max > 1 && !(chooseMode == PictureConfig.TYPE_VIDEO && maxVideoSelectNum <= 1);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        return intent;
    }

    public void forResult(int requestCode) {
        Intent intent = request();
        Fragment fragment = selector.getFragment();
        Activity activity = selector.getActivity();
        if (fragment != null) fragment.startActivityForResult(intent, requestCode);
        else if (activity != null) activity.startActivityForResult(intent, requestCode);
    }

    public void forResult(OnResultCallbackListener<LocalMedia> listener) {
        Intent intent = request();
        Activity activity = selector.getActivity();
        // If the selector's activity is not a FragmentActivity, nothing is opened and the listener
        // is never called; the library opens its picker from any Activity.
        if (!(activity instanceof FragmentActivity)) return;
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        ResultFragment host = new ResultFragment();
        host.listener = listener;
        host.intent = intent;
        fm.beginTransaction().add(host, "picture_selector_result").commitNowAllowingStateLoss();
    }

    public void openExternalPreview(int position, List<LocalMedia> list) {
        if (list == null || position < 0 || position >= list.size()) return;
        LocalMedia media = list.get(position);
        view(selector.getActivity(), media.getPath(), media.getMimeType());
    }

    public void externalPictureVideo(String path) { view(selector.getActivity(), path, "video/*"); }

    static void view(Activity activity, String path, String mime) {
        if (activity == null || path == null) return;
        Uri uri;
        if (path.contains("://")) {
            uri = Uri.parse(path);
        } else {
            try {
                uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
            } catch (IllegalArgumentException notShared) {
                uri = Uri.fromFile(new File(path));
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, mime == null ? "*/*" : mime)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException noViewer) {
            android.widget.Toast.makeText(activity, PictureMimeType.getMimeType(mime) == PictureConfig.TYPE_VIDEO
                    ? "No app can play this video" : "No app can show this file", android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    /** Starts the pick for a callback and hands what comes back to it. */
    public static class ResultFragment extends Fragment {
        OnResultCallbackListener<LocalMedia> listener;
        Intent intent;

        @Override public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (intent != null) startActivityForResult(intent, CALLBACK_REQUEST);
        }

        @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode != CALLBACK_REQUEST) return;
            if (listener != null) {
                if (resultCode == Activity.RESULT_OK) listener.onResult(PictureSelector.obtainMultipleResult(data));
                else listener.onCancel();
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
