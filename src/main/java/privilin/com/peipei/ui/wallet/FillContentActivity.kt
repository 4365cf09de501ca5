/*
 * Shows a page whose toolbar title comes from the "FILL_CONTENT_TYPE" string extra of the
 * launching intent. The back button finishes it, and its other hooks are empty.
 */
package privilin.com.peipei.ui.wallet

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity

class FillContentActivity : BaseActivity() {
    override fun initLayout(): Int {
        return R.layout.activity_fill_content

    }

    override fun initView() {

    }

    override fun initToolBar() {
        val mTtile: TextView = findViewById(R.id.tv_title)
        // If the caller omits the extra, getStringExtra returns null and the TextView shows an
        // empty title.
        mTtile.text = intent.getStringExtra("FILL_CONTENT_TYPE")
        val mFlBack: FrameLayout = findViewById(R.id.fl_back)
        mFlBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
               finish()
            }

        })
    }

    override fun initData() {
    }

    override fun widgetClick(view: View) {
    }

    override fun releaseResource() {
    }

}
