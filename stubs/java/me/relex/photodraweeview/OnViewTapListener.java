// Stand-in for me.relex:photodraweeview (not served by any registry): the tap callback of PhotoDraweeView.
package me.relex.photodraweeview;

import android.view.View;

public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
