// Stand-in for PictureSelector 2.5's image-loading hook (library not served in a fitting version).
package com.luck.picture.lib.engine;

import android.content.Context;
import android.widget.ImageView;

public interface ImageEngine {
    void loadImage(Context context, String url, ImageView imageView);
}
