package casestatus

/** One step of a theft case's status: its date on [top], time on [bottom] and an optional button. */
data class CaseStatusItem(val top: String, val button: String?, val visible: Boolean, val bottom: String?)
