package privilin.com.peipei.ui.video.uploadVideo

import com.aliyun.common.utils.ToastUtil

import io.reactivex.functions.Consumer

import privilin.com.peipei.ui.login.HttpExceptionMessageBodyUtil

class UploadAtErrorConsumer(val parent: UploadAtClickListener): Consumer<Throwable> {
    override fun accept(e: Throwable?) {
        // Shows the error message to the user, then logs the stack trace.
        ToastUtil.showToast(
            parent.activity,
            HttpExceptionMessageBodyUtil.getErrorMessage(e)
        )
        e!!.printStackTrace()
    }

}
