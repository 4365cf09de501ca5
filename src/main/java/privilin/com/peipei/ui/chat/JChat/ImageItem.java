package privilin.com.peipei.ui.chat.JChat;

import java.io.Serializable;

/** A picked image in a selection list. */
public class ImageItem implements Serializable {
    public String path;
}
