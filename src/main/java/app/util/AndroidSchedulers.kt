package app.util

/** The main-thread scheduler of RxAndroid. */
typealias AndroidSchedulers = io.reactivex.android.schedulers.AndroidSchedulers
