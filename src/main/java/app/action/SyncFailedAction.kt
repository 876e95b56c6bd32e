package app.action

import I9.a_2

/**
 * The failure payload is a non-null Throwable, read-only after construction.
 */
class SyncFailedAction(val payload: Throwable) : a_2
