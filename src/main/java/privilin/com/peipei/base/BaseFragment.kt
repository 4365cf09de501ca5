/*
 * Provides an abstract fragment that inflates its layout from setContentView and holds off data
 * loading until the view exists and the fragment is marked visible. isInit and isLoad gate
 * lazyLoad and stopLoad, which are reached from both onCreateView and setUserVisibleHint, and
 * onDestroyView clears both flags so a rebuilt view loads again.
 */
package privilin.com.peipei.base

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment

import privilin.com.peipei.utils.toast.ToastCompat

abstract class BaseFragment : Fragment() {

    var viewRoot: View? = null
    protected var isInit: Boolean = false // 标志View是否被初始化了
    protected var isLoad: Boolean = false // 标志数据是否已被加载过
    protected val TAG = "LazyLoadFragment"

    var sp: SharedPreferences? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        viewRoot = inflater.inflate(setContentView(), container, false)//setContentView()为获取布局ID的抽象方法
        // 视图已经初始化了
        isInit = true
        // The !! throws if the fragment is detached; during onCreateView it is attached, so both
        // references are set here for later use.
        mContext = context!!
        mActivity = activity!!
        isCanLoadData()
        return viewRoot
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        isCanLoadData()
    }
    // 数据是否可加载switch
    private fun isCanLoadData() {
        // setUserVisibleHint can arrive before the view exists, so this guard holds loading back
        // until onCreateView calls in again.
        if (!isInit) return
        if (userVisibleHint) {
            // isLoad is not checked first, so lazyLoad runs on every visible hint and must keep
            // its own load-once check.
            lazyLoad()
            isLoad = true
        } else {
            if (isLoad) {
                stopLoad()
            }
        }
    }

    /**
     * 在Fragment显示的时候加载更新
     * 包括网络请求和其他，这一步一定要做一个boolean判断，保证数据只加载一次
     *
     */
    protected abstract fun lazyLoad()

    /**
     * 在Fragment不可见的时候的操作
     *
     */
    protected fun stopLoad() {

    }

    /**
     * 布局
     *
     * @return 布局文件id
     */
    protected abstract fun setContentView(): Int


    protected val contentView: View?
        get() = viewRoot

    // 重写onDestroyView方法
    override fun onDestroyView() {
        super.onDestroyView()
        // 视图被销毁后isInit值改为false
        isInit = false
        // 同样isLoad设置为false
        isLoad = false
    }

    fun getpx(dp: Int): Float {
        // Converts dp to pixels by screen density, e.g. 16 dp at density 2.0 gives 32f.
        return dp * resources.displayMetrics.density
    }

    lateinit var mContext: Context  // 上下文环境引用
        protected set
    protected lateinit var mActivity: Activity  // activity引用

    protected fun showToast(message: String) {
        if (!TextUtils.isEmpty(message)) {
            ToastCompat.makeText(activity, message, Toast.LENGTH_SHORT).show()
        }
    }
}
