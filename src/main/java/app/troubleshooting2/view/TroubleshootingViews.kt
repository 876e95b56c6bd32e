package app.troubleshooting2.view

import app.troubleshooting.AlertRoute
import app.troubleshooting.CheckStatus
import app.troubleshooting.CheckType
import com.privalio.component.troubleshooting.service.model.TroubleshootingItemModel

/** The troubleshooting screen as [app.troubleshooting2.TroubleshootingDashboardPresenter] drives it. */
interface DashboardView {
    fun showStatuses(map: HashMap<CheckType, CheckStatus>)
    fun showDeviceMap(map: HashMap<CheckType, ArrayList<TroubleshootingItemModel>>)
    fun showAlert(route: AlertRoute)
    fun showNotStarted()
    fun showBikeName(name: String)
    fun showLockedMessage()
    fun showTroubleshootingStarted()
}

/** The help pages screen of [app.troubleshooting2.DealerListPresenter], which it asks for pages and dealers. */
interface DealerListView

/** A troubleshooting card: the steps' statuses and items, keyed by step, as [app.troubleshooting2.ErrorStatePresenter] loads them. */
interface ErrorStateView {
    fun updateStates(states: HashMap<CheckType, CheckStatus>)
    fun showItems(items: HashMap<CheckType, ArrayList<TroubleshootingItemModel>>)

    /** The checks ended in a retry; a card has nothing to close. */
    fun close() {
    }
}
