/*
 * Reads and changes which of a bike's accepted invites are flagged as emergency contacts. Lookups
 * get the accepted invites through InviteService and pick from the envelope's data list. Changes
 * send a one-entry map with key "is_emergency_contact" to the API for a single invite.
 */
package com.privalio.ctkit.sdk.service

import api.ApiProvider
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.InviteModel
import com.privalio.ctkit.sdk.data.pagination.Envelope
import io.reactivex.Observable
import java.util.HashMap

class EmergencyContactService {

     fun getEmergencyContact(bike: Bike): Observable<InviteModel> {
        return InviteService().fetchAcceptedInvites(bike).map {
            response -> findEmergencyContact(response)
        }
    }

    private fun findEmergencyContact(response: Envelope<List<InviteModel>>): InviteModel {
        // If no invite is flagged, or the list is empty, an empty InviteModel is emitted instead
        // of an error. When several are flagged, the first in list order wins.
        return response.data.firstOrNull{ it.isEmergencyContact} ?: InviteModel()
    }

    fun getEmergencyContacts(bike: Bike): Observable<List<InviteModel>> {
        return InviteService().fetchAcceptedInvites(bike).map {
            envelope -> filterEmergencyContacts(envelope)
        }
    }

    private fun filterEmergencyContacts(envelope: Envelope<List<InviteModel>>): List<InviteModel> {
        // Keeps list order and may emit an empty list.
        return envelope.data.filter{ it.isEmergencyContact}
    }

    fun setEmergencyContactStatus2(bikeId: Int, inviteId: String, isEmergencyContact: Boolean): Observable<InviteModel> {
        val updateBody = HashMap<String, Boolean>()
        updateBody["is_emergency_contact"] = isEmergencyContact
        return ApiProvider.api().setEmergencyContactStatus(bikeId, inviteId, updateBody)
    }

    fun unsetEmergencyContact(bikeId: Int, inviteId: String): Observable<InviteModel> {
        return setEmergencyContactStatus2(bikeId, inviteId, false)
    }

    fun makeEmergencyContact(bike: Bike, inviteId: String): Observable<InviteModel> {
        // The status update starts only after the lookup emits and runs once per emission. The
        // contact the lookup finds is not passed on.
        return getEmergencyContact(bike).flatMap { setEmergencyContactStatus2(bike.id, inviteId, true)}
    }
}
