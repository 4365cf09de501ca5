package privilin.com.peipei.view.photo.selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * Picks images through the system's picker: one or, in multi mode, several, offering the camera
 * beside the gallery when asked. The files come back to the activity's onActivityResult.
 */
public class MultiImageSelector {
    /** The paths picked before, sent along for pickers that show them. */
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";

    private boolean showCamera = true;
    private int count = 9;
    private boolean multi = true;
    private ArrayList<String> origin;

    private MultiImageSelector() {
    }

    public static MultiImageSelector create(Context context) {
        return new MultiImageSelector();
    }

    public MultiImageSelector showCamera(boolean show) {
        showCamera = show;
        return this;
    }

    public MultiImageSelector count(int count) {
        this.count = count;
        return this;
    }

    public MultiImageSelector multi() {
        multi = true;
        return this;
    }

    public MultiImageSelector origin(ArrayList<String> images) {
        origin = images;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multi && count > 1);
        pick.putExtra(EXTRA_SELECT_COUNT, count);
        if (origin != null) {
            pick.putStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST, origin);
        }
        Intent intent = Intent.createChooser(pick, null);
        if (showCamera) {
            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
