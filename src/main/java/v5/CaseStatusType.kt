package v5

/** The states of a theft case, with the value the backend uses for each. */
enum class CaseStatusType(val value: String) {
    Reported("reported"),
    InRecovery("in_recovery"),
    Found("found"),
    Returned("returned"),
    NotFound("not_found"),
    Replaced("replaced"),
    Cancelled("cancelled"),
    Unknown("unknown")
}
