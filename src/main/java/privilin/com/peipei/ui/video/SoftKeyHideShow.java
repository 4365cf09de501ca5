package privilin.com.peipei.ui.video;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows the soft keyboard when it is hidden and hides it when it is shown.
 */
public class SoftKeyHideShow {

    public static void HideShowSoftKey(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
