package types

import com.google.gson.annotations.SerializedName

/** How a bike model is identified at registration. */
enum class BikeIdentifierType {
    @SerializedName("imei") IMEI,
    @SerializedName("framenumber") FRAMENUMBER
}
