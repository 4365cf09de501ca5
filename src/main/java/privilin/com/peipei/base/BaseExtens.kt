/*
 * Adds bindLifeCycle extensions for RxJava Single and Flowable that route the stream through
 * AutoDispose, so a subscription made on the returned proxy is disposed when the owner reaches
 * ON_DESTROY.
 */
package privilin.com.peipei.base

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.uber.autodispose.AutoDispose
import com.uber.autodispose.FlowableSubscribeProxy
import com.uber.autodispose.SingleSubscribeProxy
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import io.reactivex.Flowable
import io.reactivex.Single

fun <T : Any> Single<T>.bindLifeCycle(owner: LifecycleOwner): SingleSubscribeProxy<T> {
    return `as`(
            AutoDispose
                    .autoDisposable(
                            AndroidLifecycleScopeProvider.from(
                                    owner, Lifecycle.Event.ON_DESTROY
                            )
                    )
    )
}

/**
 * Same binding as the Single version; subscribing must happen on the returned Flowable proxy for
 * the disposal to apply.
 */
fun <T : Any> Flowable<T>.bindLifeCycle(owner: LifecycleOwner): FlowableSubscribeProxy<T> {
    return `as`(
            AutoDispose
                    .autoDisposable(
                            AndroidLifecycleScopeProvider.from(
                                    owner, Lifecycle.Event.ON_DESTROY
                            )
                    )
    )
}
