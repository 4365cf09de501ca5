/*
 * Shows a text field for a custom tag name. On confirm, it returns the name to the caller in a TAG
 * extra with result code 100 and closes; back closes with no result data.
 */
package privilin.com.peipei.ui.addTag

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity

class EditTagActivity : BaseActivity() {

    override fun widgetClick(v: View) {

    }

    override fun initView() {
        findViewById<FrameLayout>(R.id.fl_confirm).setOnClickListener { v: View ->
            val intent = Intent()
            val tag = findViewById<EditText>(R.id.et_tag)
            // The text is sent as typed, even when empty; the caller ignores empty names.
            intent.putExtra("TAG", tag.text.toString())
            setResult(100, intent)
            finish()
        }
    }

    override fun initData() {

    }

    override fun initLayout(): Int {
        return R.layout.activity_edit_tag
    }

    override fun releaseResource() {

    }

    override fun initToolBar() {
        findViewById<TextView>(R.id.tv_title).setText("自定义标签")
        findViewById<FrameLayout>(R.id.fl_back).setOnClickListener { finish() }
    }

}
