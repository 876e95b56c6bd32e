package callbacks

import app.troubleshooting2.view.ErrorStateView

/** A troubleshooting card's clicks (its header and its help pages button). */
interface TroubleshootingCardCallbacks : ErrorStateView {
    fun onShowIssuesClicked()
    fun onCardClicked()

    /** Lets the card take clicks again (the card drops its listener while its step has no issues). */
    fun attachClickListener()
}
