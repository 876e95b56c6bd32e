package app.store

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.rekotlin.DispatchFunction
import org.rekotlin.Store
import org.rekotlin.StoreSubscriber
import org.rekotlin.Subscription

/**
 * The app's one store: it holds the [AppState], reduces every action with [appReducer] and runs
 * the effects and epics of app/bike3 as its middleware ([appMiddleware]). It is created once, by
 * App at start-up (or on first use). The other packages' AppStore names (store., app.core.,
 * app.state., app.appstore., app.appstate., appstate., disposables., app., app.state.Cube) are
 * aliases of this class; the companion gives the call forms they use.
 */
class AppStore private constructor() : Store<AppState>(::appReducer, null, appMiddleware()) {

    /** The current state, as LocationHistoryFragment names it. */
    val appState: AppState
        get() = state

    /** Keeps a request of an effect alive with the store's other work. */
    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    /** Subscribes to what [transform] selects, told only when it changes. */
    fun <S> subscribeOnDistinct(subscriber: StoreSubscriber<S>, transform: (Subscription<AppState>) -> Subscription<S>) =
        subscribe(subscriber) { transform(it).skipRepeats() }

    private val heldDisposables = CompositeDisposable()

    /** Holds a screen's streams until [clear] (the form CyleVelFragment uses). */
    fun add(disposable: Disposable): Boolean = heldDisposables.add(disposable)

    fun clear() = heldDisposables.clear()

    companion object {

        @get:JvmName("instanceValue")
        val instance: AppStore by lazy { AppStore() }

        fun instance(): AppStore = instance

        fun getInstance(): AppStore = instance

        @get:JvmName("storeValue")
        val store: AppStore
            get() = instance

        fun store(): AppStore = instance

        fun getStore(): AppStore = instance

        fun get(): AppStore = instance

        fun events(): AppStore = instance

        /** The current state of the store. */
        val state: AppState
            get() = instance.state

        /** Dispatches to the store; also passed on as a DispatchFunction. */
        val dispatch: DispatchFunction = { action -> instance.dispatch(action) }

        /** Requests started by the effects and presenters that live as long as the app. */
        @get:JvmName("disposablesValue")
        val disposables = CompositeDisposable()

        fun disposables(): CompositeDisposable = disposables

        fun getDisposables(): CompositeDisposable = disposables

        fun getCompositeDisposable(): CompositeDisposable = disposables
    }
}
