/*
 * Rx callback for resource API responses that prints any error's stack trace and ignores the
 * response.
 */
package privilin.com.peipei.ui.video

import io.reactivex.functions.BiConsumer

import privilin.com.peipei.model.PeiPeiResourceApiResponse

object LikeVideoErrorLogger : BiConsumer<PeiPeiResourceApiResponse<Any>, Throwable?> {
    override fun accept(response: PeiPeiResourceApiResponse<Any>?, error: Throwable?) {
        error?.printStackTrace()
    }
}
