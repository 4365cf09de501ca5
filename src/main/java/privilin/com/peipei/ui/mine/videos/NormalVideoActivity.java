/*
 * Screen that only inflates R.layout.activity_normal through BaseActivity's initLayout; every
 * other hook is empty, so it shows the static layout with no toolbar, data or click handling.
 */
package privilin.com.peipei.ui.mine.videos;

import android.view.View;

import privilin.com.peipei.R;
import privilin.com.peipei.base.BaseActivity;

public class NormalVideoActivity extends BaseActivity {

    @Override
    public int initLayout() {
        return R.layout.activity_normal;
    }

    @Override
    protected void initToolBar() {
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void widgetClick(View v) {

    }

    @Override
    protected void releaseResource() {

    }
}
