package com.privalio.ctkit.sdk.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.privalio.ctkit.sdk.data.pagination.CTMeta
import com.privalio.ctkit.sdk.data.pagination.Envelope
import io.reactivex.Observable
import java.util.Date

/**
 * A user linked to a bike by an invite (a friend sharing the bike). inviteStatus is open,
 * accepted, denied or revoked.
 */
data class InviteModel(
    @Expose @SerializedName("id") val id: String? = null,
    @Expose @SerializedName("bike_id") val bikeId: Int? = null,
    @Expose @SerializedName("user_id") val userId: Int? = null,
    @Expose @SerializedName("display_name") val displayName: String? = null,
    @Expose @SerializedName("email") val email: String? = null,
    @Expose @SerializedName("invite_status") val inviteStatus: String? = null,
    @Expose @SerializedName("status_change_date") val statusChangeDate: Date? = null,
    @Expose @SerializedName("is_emergency_contact") val isEmergencyContact: Boolean = false
) {
    /** An empty first page, for users who may not see the invites of a bike they do not own. */
    fun mockPaginatedInvite(): Observable<Envelope<List<InviteModel>>> {
        val envelope = Envelope<List<InviteModel>>()
        envelope.meta = CTMeta()
        envelope.filters = emptyList()
        envelope.orderClauses = emptyList()
        envelope.data = emptyList()
        return Observable.just(envelope)
    }

    fun mockInvite(): Observable<InviteModel> = Observable.just(this)
}

/** Body of an invite status change. */
data class InviteStatus(@Expose @SerializedName("invite_status") val status: String)
