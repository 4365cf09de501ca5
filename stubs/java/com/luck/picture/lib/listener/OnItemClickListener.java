// Stand-in for PictureSelector 2.5's item click callback (library not served in a fitting version).
package com.luck.picture.lib.listener;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View v, int position);
}
