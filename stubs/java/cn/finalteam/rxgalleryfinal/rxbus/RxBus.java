/*
 * Stand-in for the event bus of RxGalleryFinal (cn.finalteam.rxgalleryfinal.rxbus.RxBus), which no
 * registry serves. One process-wide bus: post() delivers an event to every subscriber of its class;
 * unsubscribe() ends all subscriptions made through toObservable().
 */
package cn.finalteam.rxgalleryfinal.rxbus;

import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

public class RxBus {

    private static volatile RxBus defaultInstance;

    private final Relay<Object> bus = PublishRelay.create().toSerialized();
    private CompositeDisposable subscriptions = new CompositeDisposable();

    public static RxBus getDefault() {
        if (defaultInstance == null) {
            synchronized (RxBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new RxBus();
                }
            }
        }
        return defaultInstance;
    }

    public void post(Object event) {
        bus.accept(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return bus.ofType(eventType).doOnSubscribe(d -> {
            synchronized (RxBus.this) {
                subscriptions.add(d);
            }
        });
    }

    public boolean hasObservers() {
        return bus.hasObservers();
    }

    public synchronized void unsubscribe() {
        subscriptions.dispose();
        subscriptions = new CompositeDisposable();
    }
}
