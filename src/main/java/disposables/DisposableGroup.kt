package disposables

/** A group of subscriptions disposed together: RxJava's CompositeDisposable. */
typealias DisposableGroup = io.reactivex.disposables.CompositeDisposable
