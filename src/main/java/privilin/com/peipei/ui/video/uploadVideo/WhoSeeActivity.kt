/*
 * A three-option visibility picker: a caller launches it with startForResult and the current
 * label, initData shows the check image of the row whose label matches exactly, and tapping a row
 * returns that row's label under "text" with result code 111, then closes.
 */
package privilin.com.peipei.ui.video.uploadVideo

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity

class WhoSeeActivity : BaseActivity() {
    override fun initData() {
        val text = intent.getStringExtra("text")
        intent.getIntExtra("index",1)

        // A null text or any other string matches no branch, so no check image is shown.
        when (text) {
            "全体" -> {
               findViewById<ImageView>(R.id.public_choice).visibility = View.VISIBLE
            }
            "仅好友" -> {
                findViewById<ImageView>(R.id.friend_choice).visibility = View.VISIBLE
            }
            "仅个人" -> {
                findViewById<ImageView>(R.id.me_choice).visibility = View.VISIBLE
            }
        }
    }

    override fun initView() {
        // Back closes without setResult, so the caller gets RESULT_CANCELED and no data.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title).text = "谁可以看"
        findViewById<RelativeLayout>(R.id.public_).setOnClickListener {
            val i = Intent()
            i.putExtra("text","全体")
            // The caller reads "text" from this intent; 111 here is a result code, not a request
            // code.
            setResult(111, i)
            finish()
        }
        findViewById<RelativeLayout>(R.id.friend).setOnClickListener {
            val i = Intent()
            i.putExtra("text","仅好友")
            setResult(111, i)
            finish()
        }
        findViewById<RelativeLayout>(R.id.me).setOnClickListener {
            val i = Intent()
            i.putExtra("text","仅个人")
            setResult(111, i)
            finish()
        }
    }


    override fun widgetClick(view: View) {
    }

    override fun initToolBar() {
    }

    override fun releaseResource() {
    }

    override fun initLayout(): Int {
        return R.layout.activity_who_see
    }

    companion object {
        fun startForResult(activity: Activity, text:String,index:Int) {
            val intent = Intent(activity, WhoSeeActivity::class.java)
            intent.putExtra("text", text)
            intent.putExtra("index", index)
            // Request code 111 identifies this screen's answer in the launcher's onActivityResult.
            activity.startActivityForResult(intent,111)
        }
    }
}
