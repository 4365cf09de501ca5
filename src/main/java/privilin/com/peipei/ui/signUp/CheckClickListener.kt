/*
 * Validates and submits the sign-up form when the check image is tapped. Every agreement checkbox
 * that is visible must be ticked, otherwise a toast asks the user to accept the terms and nothing
 * is sent. The request always holds the phone and code; in third-party mode it also carries the
 * uid, platform and nickname stored by SignUpActivity.login, and the reply goes to
 * ThirdLoginResultConsumer instead of RegisterResultConsumer.
 */
package privilin.com.peipei.ui.signUp

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import com.aliyun.common.utils.ToastUtil
import privilin.com.peipei.R
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.ui.CustomWidget.SplitEdittextView

class CheckClickListener(val activity: SignUpActivity) : View.OnClickListener {
    override fun onClick(p0: View?) {
        // An invisible checkbox is not tested at all, so a box the user cannot see never blocks
        // submission.
        if (activity.findViewById<CheckBox>(R.id.cb_check).visibility == View.VISIBLE) {
            if (!activity.findViewById<CheckBox>(R.id.cb_check).isChecked) {
                ToastUtil.showToast(activity, "请同意用户协议和隐私政策")
                return
            }
        }
        if (activity.findViewById<CheckBox>(R.id.cb_check1).visibility == View.VISIBLE) {
            if (!activity.findViewById<CheckBox>(R.id.cb_check1).isChecked) {
                ToastUtil.showToast(activity, "请同意用户协议和隐私政策")
                return
            }
        }
        // The combined stream in SignUpActivity sets alpha to 1.0 only for an 11-digit phone and a
        // 4-character code; at 0.5 the tap is ignored without any message.
        if (activity.findViewById<ImageView>(R.id.iv_check).alpha == 1f) {
            var hashMap = HashMap<String, String>()
            hashMap.put("phone", activity.findViewById<SplitEdittextView>(R.id.et_phone).phoneCode.toString())
            hashMap.put("code", activity.findViewById<EditText>(R.id.et_verify_num).text.toString())
            if (activity.is_third_login) {
                hashMap.put("uid", activity.uid)
                hashMap.put("type", activity.platformId)
                hashMap.put("nickname", activity.name)
                activity.viewmode.register(hashMap).bindLifeCycle(activity).subscribe(ThirdLoginResultConsumer(this))
            } else {
                activity.viewmode.register(hashMap).bindLifeCycle(activity).subscribe(RegisterResultConsumer(this))
            }
        }
    }
}
