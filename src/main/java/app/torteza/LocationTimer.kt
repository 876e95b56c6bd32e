/*
 * Produces a once-per-second stream of formatted elapsed times from a counter kept in the
 * companion. Every subscription and the singleton share one count and elapsedMillis. reset clears
 * the disposables, zeroes the counter and clears elapsedMillis.
 */
package app.torteza

import app.subscription.AppHelper
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

class LocationTimer {
    val disposables: CompositeDisposable = CompositeDisposable()

    fun tickObservable(): Observable<String?> {
        return Observable.interval(1, TimeUnit.SECONDS).map {
            // Every subscribed stream advances the shared count; after three ticks count is 3 and
            // 3000 ms is formatted.
            tickCount = tickCount?.plus(1)
            tickCount?.let { count ->
                val millis = count * 1000
                elapsedMillis = millis
                AppHelper.formatDuration(millis)
            }
        }
    }

    fun reset() {
        disposables.clear()
        tickCount = 0L
        elapsedMillis = null
    }

    companion object {
        private var instance : LocationTimer ?= null
        private var tickCount : Long ?= 0L
        var elapsedMillis : Long ?= null

        fun getInstance() : LocationTimer = instance ?: LocationTimer().also { instance = it }
    }
}
