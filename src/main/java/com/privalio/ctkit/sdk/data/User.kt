/*
 * Holds a user account record that Gson maps to and from JSON keys, with each field's @Expose
 * setting deciding whether it is only read or also written.
 */
package com.privalio.ctkit.sdk.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Fields marked serialize = false, such as id, email and creationDate, are filled from replies but
 * left out of outgoing JSON when Gson honours only exposed fields. isLoggedInUser has no
 * annotations, so such a Gson neither reads nor writes it. The "hash" key maps to resetHash, which
 * goes both ways.
 */
class User(
    @SerializedName("id") @Expose(serialize = false) var id: Int = 0,
    @SerializedName("name") @Expose var name: String? = null,
    @SerializedName("email") @Expose(serialize = false) var email: String? = null,
    @SerializedName("display_name") @Expose(serialize = false) var displayName: String? = null,
    @SerializedName("username") @Expose(serialize = false) var username: String? = null,
    @SerializedName("password") @Expose(serialize = false) private var password: String? = null,
    @SerializedName("hash") @Expose var resetHash: String? = null,
    @SerializedName("address") @Expose var address: String? = null,
    @SerializedName("city") @Expose var city: String? = null,
    @SerializedName("first_name") @Expose var firstName: String? = null,
    @SerializedName("last_name") @Expose var lastName: String? = null,
    @SerializedName("country") @Expose var country: String? = null,
    @SerializedName("postal_code") @Expose var postalCode: String? = null,
    @SerializedName(value = "creation_date") @Expose(serialize = false) var creationDate: Date? = null,
    private var isLoggedInUser: Boolean = false,
    @SerializedName("initials") @Expose var initials: String? = null,
    @SerializedName("house_number") @Expose var houseNumber: Int? = null,
    @SerializedName("phone_number") @Expose var phoneNumber: String? = null,
    @SerializedName("gender") @Expose var gender: String? = null,
    @SerializedName("privacy_statement_accepted_on") @Expose(serialize = false) val privacyStatementAcceptedOn: Date? = null,
    @SerializedName("privacy_statement_accepted") @Expose var agreedToPrivacyStatement: Boolean? = null
) {
    // The password can be set but is never exposed through a getter
    fun setPassword(password: String) {
        // Replaces any earlier value. This is the only way to change the field after construction.
        this.password = password
    }
}
