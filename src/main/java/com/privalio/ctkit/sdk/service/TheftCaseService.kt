/*
 * Wraps the main API's theft-case endpoints: listing a bike's cases, taking a single case, and
 * creating, cancelling, patching or linking cases. Request bodies are small models with one field
 * set before the call, and list replies are unwrapped from their Envelope.
 */
package com.privalio.ctkit.sdk.service

import api.ApiProvider
import com.privalio.ctkit.sdk.data.CaseStatus
import com.privalio.ctkit.sdk.data.TheftCase
import com.privalio.ctkit.sdk.data.TheftCaseLink
import com.privalio.ctkit.sdk.data.TheftCasePoliceId
import com.privalio.ctkit.sdk.data.pagination.Envelope
import io.reactivex.Observable
import io.reactivex.Single

class TheftCaseService {

    fun fetchTheftCases (bikeId: Int): Observable<List<TheftCase>> {
        // For bike 42 the filter argument is "or;bike_id;eq;42", with ordering argument
        // "report_date;desc".
        return ApiProvider.api().fetchAllTheftCases("or;bike_id;eq;$bikeId", "report_date;desc").map { it -> extractData (it)}
    }

    fun fetchSingleTheftCase(bikeId: Int): Single<TheftCase> {
            // An empty list is dropped by the filter, so singleOrError fails with
            // NoSuchElementException. Two or more non-empty emissions fail with
            // IllegalArgumentException. Otherwise the first case in the list is emitted.
            return fetchTheftCases(bikeId).filter { it -> isNotEmpty(it) }.singleOrError().map { list -> firstTheftCase(list) }
    }

    fun createTheftCaseLink2(id: Int): Observable<TheftCaseLink> {
        return ApiProvider.api().createTheftCaseLink(id)
    }

    fun cancelTheftCase2(id: Int, reason: String): Observable<TheftCase> {
        val caseStatus = CaseStatus()
        // The given reason is sent as the case status value.
        caseStatus.caseStatus = reason
        return ApiProvider.api().cancelTheftCase(id, caseStatus)
    }

    fun patchTheftCase2(id: Int, policeId: String): Observable<TheftCase> {
        val patchCase = TheftCasePoliceId()
        patchCase.policeCaseNumber = policeId

        return ApiProvider.api().patchTheftCase(id, patchCase)
    }

    fun createTheftCase2(tc: TheftCase): Observable<TheftCase> {
        return ApiProvider.api().createTheftCase(tc)
    }

    private fun firstTheftCase(list: List<TheftCase>) = list[0]

    private fun isNotEmpty(list: List<TheftCase>) = list.isNotEmpty()

    private fun extractData(envelope: Envelope<List<TheftCase>>) = envelope.data
}
