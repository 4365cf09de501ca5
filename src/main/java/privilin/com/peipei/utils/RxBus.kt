/*
 * Acts as a process-wide event bus: post pushes any object into one relay, and event returns a
 * Flowable of only the objects of the requested type, buffering them for slow subscribers.
 */
package privilin.com.peipei.utils

import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

import kotlin.reflect.KClass

object RxBus {
    /**
     * The relay is serialized so that post may be called from several threads; subscribers see
     * only the events posted after they subscribe.
     */
    private val relay: Relay<Any> = PublishRelay.create<Any>().toSerialized()

    fun post(event: Any) {
        relay.accept(event)
    }
    fun <T> event(eventType: Class<T>): Flowable<T> = relay.ofType(eventType)
            .toFlowable(BackpressureStrategy.BUFFER)
    fun <T : Any> event(eventType: KClass<T>) = event(eventType.java)
    fun hasObservers(): Boolean = relay.hasObservers()
}
