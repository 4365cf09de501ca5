// Stand-in for PictureSelector 2.5's result callback (library not served in a fitting version).
package com.luck.picture.lib.listener;

import java.util.List;

public interface OnResultCallbackListener<T> {
    void onResult(List<T> result);
    void onCancel();
}
