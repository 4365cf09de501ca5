/*
 * Hosts another user's profile fragment and accepts MobLink scene restores. initView reads the
 * USERID extra and adds NewOtherUserFragment for that user into fl_container. onReturnSceneData
 * writes the restored user_id back into the Intent under the same key, and onNewIntent swaps in
 * the new Intent before handing it to MobLink.
 */
package privilin.com.peipei.ui.profile;

import android.content.Intent;
import android.view.View;

import com.mob.moblink.MobLink;
import com.mob.moblink.Scene;
import com.mob.moblink.SceneRestorable;

import privilin.com.peipei.R;
import privilin.com.peipei.base.BaseActivity;
import privilin.com.peipei.ui.mine.videos.NewOtherUserFragment;

public class OtherUserProfileActivity extends BaseActivity  implements SceneRestorable {
    @Override
    protected void initToolBar() {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public int initLayout() {
        return R.layout.activity_other_user_profile;
    }

    @Override
    protected void initView() {
        String userid=getIntent().getStringExtra("USERID");
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, NewOtherUserFragment.Companion.newInstance(userid)).commit();
        findViewById(R.id.back).setOnClickListener(view -> finish());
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

    @Override
    public void onReturnSceneData(Scene scene) {
        // 在这里使用接收到的数据
        // 可以使用 Scene 中的数据初始化页面状态
        String userId = (String) scene.params.get("user_id");
        // Stored under the USERID key that initView reads; a value written after initView has
        // already run is not picked up by it.
        getIntent().putExtra("USERID",userId);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so getIntent returns the new Intent that MobLink inspects.
        setIntent(intent);
        MobLink.updateNewIntent(getIntent(), this);
    }


}
