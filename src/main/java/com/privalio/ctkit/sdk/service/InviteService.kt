/*
 * Reads and changes a bike's linked-user invites and its invite code. The three read methods
 * return mock data without a network call when the user does not own the bike. The status changes
 * are sent whether or not the user is the owner. Invite code URIs are taken from the bike record,
 * either fetched or returned by the reset call.
 */
package com.privalio.ctkit.sdk.service

import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.InviteModel
import com.privalio.ctkit.sdk.data.InviteStatus
import com.privalio.ctkit.sdk.data.pagination.Envelope
import io.reactivex.Completable
import io.reactivex.Observable
import api.ApiProvider

internal class InviteService {

    fun fetchAcceptedInvites(bike: Bike): Observable<Envelope<List<InviteModel>>> =
        fetchLinkedUsersWithStatus(bike, "accepted")

    fun fetchOpenInvites(bike: Bike): Observable<Envelope<List<InviteModel>>> =
        fetchLinkedUsersWithStatus(bike, "open")

    /**
     * Only the status text differs between the accepted and open lists.
     */
    private fun fetchLinkedUsersWithStatus(
        bike: Bike,
        status: String
    ): Observable<Envelope<List<InviteModel>>> {
        // A non-owner gets InviteModel's paginated mock, and no request is made.
        return if (!bike.isOwner) {
            // Mock result since user isn't the owner
            InviteModel().mockPaginatedInvite()
        } else {
            ApiProvider
                .ctRestCalls
                .fetchLinkedUsers(bike.id, "or;invite_status;eq;$status")
        }
    }

    fun fetchInvite(bike: Bike, inviteId: String): Observable<InviteModel> {
        return if (!bike.isOwner) {
            // Mock result since user isn't the owner
            InviteModel().mockInvite()
        } else {
            ApiProvider
                .ctRestCalls
                .fetchSingleUser(bike.id, inviteId)
        }
    }

    /**
     * revokeInvite, acceptInvite and denyInvite differ only in the status text they patch.
     */
    fun revokeInvite(bike: Bike, inviteId: String): Observable<InviteModel> {
        return ApiProvider
            .ctRestCalls
            .patchLinkedUserStatus(bike.id, inviteId, InviteStatus("revoked"))
    }

    fun acceptInvite(bike: Bike, inviteId: String): Observable<InviteModel> =
        ApiProvider
            .ctRestCalls
            .patchLinkedUserStatus(bike.id, inviteId, InviteStatus("accepted"))

    fun denyInvite(bike: Bike, inviteId: String): Observable<InviteModel> =
        ApiProvider
            .ctRestCalls
            .patchLinkedUserStatus(bike.id, inviteId, InviteStatus("denied"))

    /**
     * Fetches the whole bike only to read its inviteCodeUri field.
     */
    fun fetchInviteCodeUri(bikeId: Int): Observable<String> =
        ApiProvider
            .ctRestCalls
            .fetchBikeWithId(bikeId)
            .map { bike ->
                bike.inviteCodeUri
            }

    fun deleteInviteCode2(bikeId: Int): Completable =
        ApiProvider
            .ctRestCalls
            .deleteInviteCode(bikeId)

    /**
     * The reset call returns the updated bike, which is mapped to its new invite code URI.
     */
    fun resetInviteCode2(bikeId: Int): Observable<String> =
        ApiProvider
            .ctRestCalls
            .resetInviteCode(bikeId)
            .map { resetedBike -> resetedBike.inviteCodeUri }
}
