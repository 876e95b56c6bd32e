/*
 * Maps a case status and a log date from JSON and derives a CaseStatusType from the status.
 */
package com.privalio.ctkit.sdk.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.Date

import v5.CaseStatusType

/**
 * status is set once by getCaseStatus from the constructor's caseStatus, so reassigning caseStatus
 * later leaves it unchanged.
 */
data class CaseStatus(

    @Expose
    @SerializedName("case_status")
    var caseStatus: String? = null,

    @Expose
    @SerializedName("log_date")
    var logDate: Date? = null,

    var status : CaseStatusType = getCaseStatus(caseStatus)
)
