package base

import io.reactivex.disposables.CompositeDisposable

/**
 * Base of the presenters: holds the view between attach and detach, and the presenter's
 * requests. Attaching (attachView or bindView; a presenter may add its own attach) shows the current data with updateView,
 * which by default refreshes.
 */
abstract class BasePresenter2<V> {

    var view: V? = null

    val disposables = CompositeDisposable()

    private fun bind(view: V) {
        this.view = view
        updateView()
    }

    open fun attachView(view: V) = bind(view)

    open fun bindView(view: V) = bind(view)


    open fun detachView() {
        onDetach()
        view = null
    }

    open fun detach() = detachView()

    /** Called when the view goes. */
    open fun onDetach() {
    }

    open fun onUnbind() {
    }

    /** The presenter is done: the view goes and running requests stop. */
    open fun onDestroy() {
        view = null
        disposables.clear()
    }

    open fun onCleared() = onDestroy()

    open fun updateView() = refresh()

    /** Shows the current data on the view. */
    open fun refresh() {
    }

    open fun start() = refresh()

    open fun stop() {
    }

    open fun render() {
    }

    open fun renderState() {
    }

    open fun renderBike() {
    }

    open fun onViewReady() {
    }
}

/** The older name of [BasePresenter2]; compositeDisposable is its disposables. */
abstract class BasePresenter<V> : BasePresenter2<V>() {
    val compositeDisposable: CompositeDisposable
        get() = disposables
}
