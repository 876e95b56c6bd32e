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
     * Every emission from the retry subject closes the view; the subscription is handed to
     * AppStore.disposables(), not kept by this presenter.
     */
    fun observeState() {
        troubleshootingService.getRetrySubject()
            .subscribeOn(IoScheduler.io())
            .observeOn(Z7.a_2.a())
            .subscribe { this.closeView(it) }.let { AppStore.disposables().a(it) }
    }

    /**
     * Neither flag of the pair affects the outcome; any value closes the view.
     */
    private fun closeView(state: Pair<Boolean, Boolean>) {
        view?.close()
    }
}
