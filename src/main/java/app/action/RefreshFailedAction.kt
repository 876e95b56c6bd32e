package app.action

import I9.a_2

/**
 * The failure payload is a non-null Throwable, fixed once built.
 */
class RefreshFailedAction(val payload: Throwable) : a_2
