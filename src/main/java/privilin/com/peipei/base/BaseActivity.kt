/*
 * Provides an abstract portrait-locked activity that takes subclasses through a fixed setup order
 * in onCreate, then offers shared helpers: a reused toast, a lazily built waiting dialog, activity
 * launching, and click handling that drops clicks within a second of the last accepted one.
 * Subclasses supply the layout and the init, click and release hooks, and releaseResource runs
 * only when the activity is really finishing.
 */
package privilin.com.peipei.base

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import me.drakeet.multitype.MultiTypeAdapter

import privilin.com.peipei.utils.DialogUtil
import privilin.com.peipei.utils.toast.ToastCompat

abstract class BaseActivity : AppCompatActivity(), View.OnClickListener {

    var lastClick: Long = 0

    lateinit var mBasemultiTypeAdapter: MultiTypeAdapter
    lateinit var mBaseItem: MutableList<Any>

    var toastCompat: ToastCompat? = null

    /**
     * Built on the first showLoading or hideLoading call and reused for the rest of the activity's
     * life.
     */
    private val mDialog by lazy {
        DialogUtil.getWaitDialog(this, "加载中...")
    }

    /**
     * Order matters: setContentView runs before initView so views can be found, and the item list
     * and MultiTypeAdapter are made after initView but before initData, so initView must not touch
     * them or lateinit fails.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //适配刘海屏
        initScreen()
        //设置竖屏
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(initLayout())
        initView()
        mBaseItem = mutableListOf<Any>()
        mBasemultiTypeAdapter = MultiTypeAdapter(mBaseItem)
        initData()
        initToolBar()
    }

    /**
     * Android accepts requestWindowFeature only before content is set, and onCreate sets content
     * right after initScreen, so initScreen is the hook here that runs early enough to call this.
     */
    fun immersive() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );

        }

        requestWindowFeature(Window.FEATURE_NO_TITLE)

        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    override fun onDestroy() {
        super.onDestroy()
        // isFinishing tells a real close from a destroy for a configuration change, so resources
        // outlive a recreation.
        if (this.isFinishing) {
            releaseResource()
        }
    }

    /**
     * 显示短时提示
     */
    fun toastShort(msg: String) {

        // One ToastCompat is shared by toastShort and toastLong, so its duration is set by
        // whichever ran first; later calls only swap the text.
        if (toastCompat == null) {
            toastCompat = ToastCompat.makeText(this, "", Toast.LENGTH_SHORT)
            toastCompat?.setText(msg)
            toastCompat?.show()
        } else {
            toastCompat?.setText(msg)
            toastCompat?.show()
        }
    }


    fun toastLong(msg: String) {

        if (toastCompat == null) {
            toastCompat = ToastCompat.makeText(this, "", Toast.LENGTH_LONG)
            toastCompat?.setText(msg)
            toastCompat?.show()
        } else {
            toastCompat?.setText(msg)
            toastCompat?.show()
        }
    }

    /**
     * 防止快速点击
     *
     * @return true可以点击
     */
    private fun fastClick(): Boolean {
        // lastClick starts at 0, so the first click passes; after one accepted at 10000 ms, a
        // click at 10800 gives 800 ≤ 1000 and is dropped without moving lastClick, while one at
        // 11001 passes.
        if (System.currentTimeMillis() - lastClick <= 1000) {
            return false
        }
        lastClick = System.currentTimeMillis()
        return true
    }

    override fun onClick(view: View) {
        if (fastClick())
            widgetClick(view)
    }

    fun startActivity(clz: Class<*>, bundle: Bundle) {
        val intent = Intent()
        intent.setClass(this, clz)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    fun onIntent(clz: Class<out Activity>) {
        val intent = Intent(this,clz)
        startActivity(intent)
    }



    /**
     * 点击事件
     *
     * @param view
     */
    protected abstract fun widgetClick(view: View)


    /**
     * 初始化控件
     */
    protected abstract fun initView()

    /**
     * 释放资源
     */
    protected abstract fun releaseResource()

    /**
     * 初始化layout
     * @return
     */
    abstract fun initLayout(): Int

    /**
     * 初始化数据
     */
    protected abstract fun initData()

    /**
     * 初始化toolbar
     */
    protected abstract fun initToolBar()

    /**
     * 适配刘海屏
     */
    open fun initScreen() {

    }


    fun showLoading(){
        mDialog.show()
    }


    fun hideLoading(){
        mDialog.dismiss()
    }




}
