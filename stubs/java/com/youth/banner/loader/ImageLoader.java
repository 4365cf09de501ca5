// Stand-in for Banner 1.4.x (com.youth.banner): how a Banner makes and fills one page's view;
// a page is a plain ImageView unless a subclass makes another one.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
