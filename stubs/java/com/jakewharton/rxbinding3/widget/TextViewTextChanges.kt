/*
 * Stand-in for RxBinding 3's text-change binding (com.jakewharton.rxbinding3.widget): the served jar's
 * static RxTextView can't be called from Kotlin. Emits the current text on subscribe, then the text
 * after every change the user makes, until disposed; like the library, it must be subscribed on the
 * main thread, else it signals an error.
 */
package com.jakewharton.rxbinding3.widget

import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable
import io.reactivex.disposables.Disposables

fun TextView.textChanges(): Observable<CharSequence> = TextViewTextChangesObservable(this)

/** Static form of [textChanges], as Kotlin callers write `RxTextView.textChanges(view)`. */
object RxTextView {
    @JvmStatic
    fun textChanges(view: TextView): Observable<CharSequence> = view.textChanges()
}

private class TextViewTextChangesObservable(private val view: TextView) : Observable<CharSequence>() {

    override fun subscribeActual(observer: Observer<in CharSequence>) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            observer.onSubscribe(Disposables.empty())
            observer.onError(IllegalStateException("Expected to be called on the main thread but was " + Thread.currentThread().name))
            return
        }
        val watcher = Watcher(view, observer)
        observer.onSubscribe(watcher)
        observer.onNext(view.text)
        if (!watcher.isDisposed) view.addTextChangedListener(watcher)
    }

    private class Watcher(private val view: TextView, private val observer: Observer<in CharSequence>) :
        MainThreadDisposable(), TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (!isDisposed) observer.onNext(s)
        }
        override fun afterTextChanged(s: Editable) {}
        override fun onDispose() {
            view.removeTextChangedListener(this)
        }
    }
}
