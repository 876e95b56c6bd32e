/*
 * Pairs a bike id with a RideActionType in one ReKotlin store action.
 */
package app.action

import org.rekotlin.Action

class CallerAction(val bikeId: Int, val type: RideActionType) : Action
