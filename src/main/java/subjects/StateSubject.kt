package subjects

/**
 * The troubleshooting checker's streams of step states: RxJava's PublishSubject. A subscriber
 * sees what is reported after it subscribed, so a new run never replays the end of the last one.
 */
typealias StateSubject<T> = io.reactivex.subjects.PublishSubject<T>
