/*
 * Wraps a LinkDealersLoadPayload, a bike id plus dealer, as a store action.
 */
package app.action

import org.rekotlin.Action

class LinkDealersLoadAction(val payload: LinkDealersLoadPayload) : Action
