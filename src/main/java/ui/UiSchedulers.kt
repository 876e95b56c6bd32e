package ui

/** The main-thread scheduler of RxAndroid. */
typealias UiSchedulers = io.reactivex.android.schedulers.AndroidSchedulers
