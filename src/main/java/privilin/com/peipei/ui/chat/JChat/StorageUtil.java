package privilin.com.peipei.ui.chat.JChat;

import android.content.Context;

import java.io.File;

/** The app's folders for chat images and voice clips. */
public class StorageUtil {
    private static File root;

    /** rootPath null: the app's external files folder, or its internal one when there is none. */
    public static void init(Context context, String rootPath) {
        if (rootPath != null) {
            root = new File(rootPath);
        } else {
            File external = context.getExternalFilesDir(null);
            root = external != null ? external : context.getFilesDir();
        }
        getImageDir();
        getAudioDir();
    }

    public static File getImageDir() {
        return dir("image");
    }

    public static File getAudioDir() {
        return dir("audio");
    }

    private static File dir(String name) {
        File dir = new File(root, name);
        dir.mkdirs();
        return dir;
    }
}
