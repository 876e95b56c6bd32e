package app.action

import I9.a_2

/**
 * The failure payload is a non-null Throwable, fixed at construction.
 */
class SaveFailedAction(val payload: Throwable) : a_2
