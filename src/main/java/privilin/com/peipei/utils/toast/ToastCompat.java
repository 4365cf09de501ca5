package privilin.com.peipei.utils.toast;

import android.content.Context;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * A toast that may be reused with new text and that never takes the app down: on Android 7.1 a
 * toast whose window token has gone throws BadTokenException from show(), which is caught here.
 */
public class ToastCompat {

    private final Toast toast;

    private ToastCompat(Toast toast) {
        this.toast = toast;
    }

    public static ToastCompat makeText(Context context, CharSequence text, int duration) {
        return new ToastCompat(Toast.makeText(context, text, duration));
    }

    /** The short form: it shows the toast at once (its caller only names the text). */
    public static ToastCompat makeText(Context context, CharSequence text) {
        ToastCompat toast = makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }

    public void setText(CharSequence text) {
        toast.setText(text);
    }

    public void show() {
        try {
            toast.show();
        } catch (WindowManager.BadTokenException e) {
            Log.w("ToastCompat", "toast not shown: " + e.getMessage());
        }
    }
}
