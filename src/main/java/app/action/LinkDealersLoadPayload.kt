/*
 * Pairs a bike id with a Dealer and gives the pair value equality, so payloads compare and hash by
 * their two fields instead of by identity.
 */
package app.action

import com.privalio.ctkit.sdk.data.Dealer

class LinkDealersLoadPayload(val bikeId: Int, val dealer: Dealer) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is LinkDealersLoadPayload) return false

        if (bikeId != other.bikeId) return false
        if (dealer != other.dealer) return false
        return true
    }

    override fun hashCode(): Int {
        // For example, bikeId 2 contributes 31 * 2 = 62, and the dealer's hash is added to that.
        return 31 * bikeId.hashCode() + dealer.hashCode()
    }

    override fun toString(): String {
        return "LinkDealersLoadActionPayload(bikeId=$bikeId, dealer=$dealer)"
    }
}
