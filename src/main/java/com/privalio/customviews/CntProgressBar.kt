/*
 * Fills the bar in steps of 20 up to 100, scheduling each next step on an Rx timer and posting it
 * to the UI thread, then runs the callback; detaching cancels pending steps.
 */
package com.privalio.customviews

import io.reactivex.disposables.CompositeDisposable
import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class CntProgressBar(context: Context, attrs: AttributeSet) : ProgressBar(context, attrs) {
    private val disposables = CompositeDisposable()

    fun advanceProgress(onCompletion: (() -> Unit)?) {
        if (progress < 100) {
            val newProgress = (progress + 20).let {
                if (it > 100) 100 else it
            }
            progress = newProgress
            // The wait in ms is newProgress / 10, so from 0 the waits are 2, 4, 6, 8 and 10 ms,
            // and the call after reaching 100 completes.
            disposables.add(Observable.timer(newProgress.div(10).toLong(), TimeUnit.MILLISECONDS)
                .subscribe {
                    post { advanceProgress(onCompletion) }
                })
        } else {
            onCompletion?.invoke()
        }
    }

    override fun onDetachedFromWindow() {
        disposables.clear()
        super.onDetachedFromWindow()
    }
}
