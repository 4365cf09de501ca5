package privilin.com.peipei.base

import androidx.lifecycle.LifecycleOwner

import com.uber.autodispose.SingleSubscribeProxy

import io.reactivex.Single

/** The call form `bindLifeCycle(single, owner)` of the [Single.bindLifeCycle] extension. */
fun <T : Any> bindLifeCycle(single: Single<T>, owner: LifecycleOwner): SingleSubscribeProxy<T> =
    single.bindLifeCycle(owner)
