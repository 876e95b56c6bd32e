package app.troubleshooting2

import app.appstore.AppStore
import app.rx.IoScheduler
import app.troubleshooting2.view.ErrorStateView
import app.troubleshooting3.TroubleshootingChecker
import base.BasePresenter2

class ErrorStatePresenter(private val troubleshootingService: TroubleshootingChecker) : BasePresenter2<ErrorStateView>() {

    override fun onUnbind() {

    }

    /**
     * Every emission from the retry subject closes the view; the subscription ends with the
     * presenter.
     */
    fun observeState() {
        troubleshootingService.getRetrySubject()
            .subscribeOn(IoScheduler.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe { this.closeView(it) }.let { disposables.add(it) }
    }

    /**
     * Hands the card every status and items map of the checker, as the steps report them (the
     * card keeps its own step's entry); the subscriptions end with the presenter.
     */
    fun loadStates() {
        disposables.add(troubleshootingService.getStatusSubject()
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe { view?.updateStates(it) })
        disposables.add(troubleshootingService.getItemsSubject()
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe { view?.showItems(it) })
    }

    /**
     * Neither flag of the pair affects the outcome; any value closes the view.
     */
    private fun closeView(state: Pair<Boolean, Boolean>) {
        view?.close()
    }
}
