package app.action

import I9.a_2

/**
 * Both targetId and caller are required and read-only once constructed.
 */
class CallerAction(val targetId: Int, val caller: RideActionType) : a_2
