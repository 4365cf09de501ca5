/*
 * Lets the user bind a payout account. Two rows each open EditcontentActivity to edit one value,
 * and the toolbar has a back button that closes the screen. Both rows launch with request code 100
 * and differ only in the "title" extra. The result handler reads "title" and "content" back from
 * the returned intent.
 */
package privilin.com.peipei.ui.wallet

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.ui.matching.EditcontentActivity

class BindActivity : BaseActivity() {
    override fun initLayout(): Int {
        return R.layout.activity_bind

    }

    override fun initView() {
        var mFlPayMethod:FrameLayout = findViewById(R.id.fl_pay_method)
        var mFlName:FrameLayout = findViewById(R.id.fl_name)
        var mTvGoBind:TextView = findViewById(R.id.tv_gotobind)
        mFlPayMethod.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                var intent= Intent(this@BindActivity,EditcontentActivity::class.java)
                intent.putExtra("title","支付宝账号")
                // This request code is shared with the name row below, so the returned "title"
                // extra is the only thing that tells the two results apart.
                startActivityForResult(intent, 100)
            }

        })

        mFlName.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                var intent= Intent(this@BindActivity,EditcontentActivity::class.java)
                intent.putExtra("title","姓名")
                startActivityForResult(intent, 100)
            }

        })

        mTvGoBind.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {


            }

        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // data is null when the editor returns no intent, for example when the user backs out; the
        // elvis fallback then yields "" for both values instead of a null.
        var mTitle:String = data?.getStringExtra("title") ?:""
        var mContent:String = data?.getStringExtra("content") ?:""
    }

    override fun initToolBar() {
        val mTtile: TextView = findViewById(R.id.tv_title)
        mTtile.text = "绑定"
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
