package uithread

/** The main-thread scheduler of RxAndroid, under the names its callers use. */
typealias MainThreadSchedulers = io.reactivex.android.schedulers.AndroidSchedulers
