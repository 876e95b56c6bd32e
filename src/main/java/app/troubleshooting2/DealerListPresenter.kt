/*
 * Presenter that reads the dealer list from the current AppStore state and gets the
 * troubleshooting pages for a check type from the checker. It holds no state of its own, so
 * unbinding has nothing to release.
 */
package app.troubleshooting2

import app.appstore.AppStore
import app.troubleshooting.CheckType
import app.troubleshooting2.view.DealerListView
import app.troubleshooting3.TroubleshootingChecker
import base.BasePresenter2
import com.privalio.component.troubleshooting.service.model.TroubleShootingPage
import com.privalio.ctkit.sdk.data.Dealer
import java.util.ArrayList

class DealerListPresenter(private val troubleshootingService: TroubleshootingChecker) : BasePresenter2<DealerListView>() {

    override fun onUnbind() {
    }

    fun getDealers(): ArrayList<Dealer> {
        return AppStore.instance().currentState().dealersState().dealers()
    }

    fun getPages(type: CheckType): ArrayList<TroubleShootingPage> {
        return troubleshootingService.getTroubleshootingItems(type)
    }
}
