package base

import io.reactivex.disposables.CompositeDisposable

/**
 * Base of the presenters: holds the view between attach and detach. Attaching (attachView,
 * bindView or attach) shows the current data with updateView, which by
 * default refreshes.
 */
abstract class ViewPresenter<V> {

    var view: V? = null

    /** The presenter's requests, stopped by onDestroy. */
    protected abstract val requests: CompositeDisposable

    private fun bind(view: V) {
        this.view = view
        updateView()
    }

    open fun attachView(view: V) = bind(view)

    open fun bindView(view: V) = bind(view)

    open fun attach(view: V) = bind(view)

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
        requests.clear()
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

/** The presenters' base; their requests are disposables. */
abstract class BasePresenter2<V> : ViewPresenter<V>() {
    val disposables = CompositeDisposable()

    override val requests: CompositeDisposable
        get() = disposables
}

/** The older presenters' base; their requests are compositeDisposable (some keep their own). */
abstract class BasePresenter<V> : ViewPresenter<V>() {
    val compositeDisposable = CompositeDisposable()

    override val requests: CompositeDisposable
        get() = compositeDisposable
}
