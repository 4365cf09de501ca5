package privilin.com.peipei.ui.video.uploadVideo

import com.aliyun.common.utils.ToastUtil

import io.reactivex.functions.Consumer

import privilin.com.peipei.ui.login.HttpExceptionMessageBodyUtil

class UploadAtErrorConsumer(val parent: UploadAtClickListener): Consumer<Throwable> {
    override fun accept(e: Throwable?) {
        // Hides the loading shown at subscription, shows the error message to the user, then logs
        // the stack trace.
        parent.activity.hideLoading()
        ToastUtil.showToast(
            parent.activity,
            HttpExceptionMessageBodyUtil.getErrorMessage(e)
        )
        e!!.printStackTrace()
    }

}
