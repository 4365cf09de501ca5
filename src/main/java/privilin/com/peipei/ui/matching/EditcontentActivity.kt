/*
 * Lets the user type one text value for a field named by the caller's "title" extra and returns it
 * as an activity result. The title is used in the input hint, the empty-input message and the
 * toolbar text. On confirm, blank input only shows a toast; otherwise the title and the entered
 * text are returned under result code 300.
 */
package privilin.com.peipei.ui.matching

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import com.aliyun.common.utils.ToastUtil

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity

class EditcontentActivity : BaseActivity() {


    var title=""

    override fun widgetClick(view: View) {
    }

    override fun initData() {

        title=intent.getStringExtra("title")


        findViewById<EditText>(R.id.et_content).hint="请输入$title"

        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {


            // TextUtils.isEmpty treats only a zero-length string as empty, so input made only of
            // spaces passes and is returned.
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_content).text.toString())){

                ToastUtil.showToast(this,"${title}不能为空")

            }else{

                var intent: Intent = Intent()
                intent.putExtra("title",title)
                intent.putExtra("content",findViewById<EditText>(R.id.et_content).text.toString())
                setResult(300,intent)
                finish()

            }


        }


    }

    override fun initToolBar() {
        findViewById<TextView>(R.id.tv_title).text=intent.getStringExtra("title")
        findViewById<FrameLayout>(R.id.fl_back).setOnClickListener {
            finish()
        }
    }

    override fun initView() {
    }

    override fun initLayout(): Int {
        return R.layout.activity_editcontent
    }

    override fun releaseResource() {
    }

}
