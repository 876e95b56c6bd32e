package rx

/** RxJava's CompositeDisposable. */
typealias CompositeDisposable = io.reactivex.disposables.CompositeDisposable
