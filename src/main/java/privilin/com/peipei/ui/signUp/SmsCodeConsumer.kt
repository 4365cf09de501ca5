/*
 * Shows a code-sent toast for every successful SMS code reply without reading its contents;
 * failures go to the error consumer given in VerifyClickListener.
 */
package privilin.com.peipei.ui.signUp

import com.aliyun.common.utils.ToastUtil
import io.reactivex.functions.Consumer
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.login.SmsCode

class SmsCodeConsumer(val clickListener: VerifyClickListener) : Consumer<PeiPeiResourceApiResponse<SmsCode>> {
    override fun accept(t: PeiPeiResourceApiResponse<SmsCode>) {
        ToastUtil.showToast(clickListener.activity, "验证码已发送")
    }
}
