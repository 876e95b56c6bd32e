package app.rx

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

/**
 * The scheduler for network and disk work (RxJava's io scheduler). Reached as app.rx.,
 * app.util., app.scheduler., schedulers., concurrency. and background.IoScheduler.
 */
object IoScheduler {
    @JvmStatic
    fun io(): Scheduler = Schedulers.io()

    @JvmStatic
    fun get(): Scheduler = io()
}
