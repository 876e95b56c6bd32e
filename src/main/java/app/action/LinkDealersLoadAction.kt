package app.action

import I9.a_2

/**
 * Carries the bike id and the dealer together in one payload.
 */
class LinkDealersLoadAction(val payload: LinkDealersLoadPayload) : a_2
