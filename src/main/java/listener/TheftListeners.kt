package listener

/** The recovery wall's controls: agree, close the case ("subscribe") and dismiss. */
interface RecoveryWallListener {
    fun onSubscribe()
    fun onAgreeChanged()
    fun onDismiss()
}

/** The theft case dashboard's controls: its actions, the police report and sharing. */
interface TheftCaseListener {
    fun closeScreen()
    fun onReportClick()
    fun onShareReady()
}
