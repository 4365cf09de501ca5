/*
 * Fresco calls these hooks as each image request starts, succeeds or fails, and each writes one
 * line under the FrescoTrace tag with the request id and source address. Failures are logged at
 * warning level with their throwable.
 */
package privilin.com.peipei.network

import android.util.Log
import com.facebook.imagepipeline.listener.BaseRequestListener
import com.facebook.imagepipeline.request.ImageRequest

/**
 * Logs each image request of the Fresco pipeline: its start, success and failure.
 */
class FrescoTraceListener : BaseRequestListener() {

    /**
     * Request and id may be null; the string templates then print "null" instead of throwing.
     */
    override fun onRequestStart(request: ImageRequest?, callerContext: Any?, requestId: String?, isPrefetch: Boolean) {
        Log.d(TAG, "start $requestId ${request?.sourceUri}")
    }

    override fun onRequestSuccess(request: ImageRequest?, requestId: String?, isPrefetch: Boolean) {
        Log.d(TAG, "success $requestId ${request?.sourceUri}")
    }

    override fun onRequestFailure(request: ImageRequest?, requestId: String?, throwable: Throwable?, isPrefetch: Boolean) {
        Log.w(TAG, "failure $requestId ${request?.sourceUri}", throwable)
    }

    companion object {
        private const val TAG = "FrescoTrace"
    }
}
