package subjects

/** A stream that keeps its last value for new subscribers: RxJava's BehaviorSubject. */
typealias StateSubject<T> = io.reactivex.subjects.BehaviorSubject<T>
