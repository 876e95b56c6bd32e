package com.privalio.ctkit.sdk.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * A theft report of a bike. The app fills in the bike and owner fields; the backend adds id,
 * status, its log, report date and the recovery partner.
 */
class TheftCase {
    @Expose @SerializedName("id") var id: Int = 0
    @Expose @SerializedName("bike_id") var bikeId: Int? = null
    @Expose @SerializedName("bike_type") var bikeType: String? = null
    @Expose @SerializedName("bike_color") var bikeColor: String? = null
    @Expose @SerializedName("bike_secondary_color") var bikeSecondaryColor: String? = null
    @Expose @SerializedName("bike_frame_type") var bikeFrameType: String? = null
    @Expose @SerializedName("bike_insured") var bikeInsured: Boolean? = null
    @Expose @SerializedName("additional_details") var additionalDetails: String? = null
    @Expose @SerializedName("images") var images: List<String>? = null
    @Expose @SerializedName("owner_name") var ownerName: String? = null
    @Expose @SerializedName("owner_email") var ownerEmail: String? = null
    @Expose @SerializedName("owner_phone") var ownerPhone: String? = null
    @Expose @SerializedName("owner_address") var ownerAddress: String? = null
    @Expose @SerializedName("owner_postal_code") var ownerPostalCode: String? = null
    @Expose @SerializedName("owner_city") var ownerCity: String? = null
    @Expose @SerializedName("owner_country") var ownerCountry: String? = null
    @Expose @SerializedName("case_status") var caseStatus: String? = null
    @Expose @SerializedName("case_status_log") var caseStatusLog: List<CaseStatus>? = null
    @Expose @SerializedName("police_case_number") var policeCaseNumber: String? = null
    @Expose @SerializedName("report_date") var reportDate: Date? = null
    @Expose @SerializedName("linkable") var linkable: Boolean = false
    @Expose @SerializedName("cancellable") var cancellable: Boolean = false
    @Expose @SerializedName("partner") var partner: RecoveryPartner? = null
}

/** The tracking link of a theft case, for the police or the recovery partner. */
data class TheftCaseLink(@Expose @SerializedName("url") val url: String? = null)

/** Body that sets the police case number of a theft case. */
class TheftCasePoliceId {
    @Expose @SerializedName("police_case_number") var policeCaseNumber: String? = null
}

/** The company that searches stolen bikes; insured bikes get the partner that recovers them. */
data class RecoveryPartner(
    @Expose @SerializedName("id") val id: Int = 0,
    @Expose @SerializedName("name") val name: String? = null,
    @Expose @SerializedName("logo") val logo: String? = null,
    @Expose @SerializedName("files_theft_report") val filesTheftReport: Boolean? = null,
    @Expose @SerializedName("has_recovery") val hasRecovery: Boolean? = null
)

fun getCaseStatus(caseStatus: String?): v5.CaseStatusType =
    v5.CaseStatusType.values().firstOrNull { it.value == caseStatus } ?: v5.CaseStatusType.Unknown
