package app.troubleshooting3

import android.content.Context
import app.R
import com.privalio.component.troubleshooting.service.model.TroubleshootingItemModel
import com.privalio.ctkit.sdk.data.CTBikeHealthModel
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

//Use this function to map the BikeHealthModel to a TroubleShootingItemModel
fun toItemModel(context: Context, bikehealth: CTBikeHealthModel): TroubleshootingItemModel {
    // Each health key needs a matching ts_api_item_ string resource. A missing one resolves to id
    // 0, and the raw key is shown as the title instead.
    val id = context.resources.getIdentifier(
        "ts_api_item_${bikehealth.key}",
        "string",
        context.packageName
    )

    var valueString = bikehealth.value
    // Only the exact text "true" gets the positive label. Any other value, including null, gets
    // the other one.
    if (bikehealth.valueType == "bool") {
        valueString = if (bikehealth.value == "true") {
            context.getString(R.string.ts_value_true)
        } else {
            context.getString(R.string.ts_value_false)
        }
    }
    if (bikehealth.valueType == "datetime") {
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
        // A value that does not parse is shown unchanged.
        try {
            val date = formatter.parse(bikehealth.value)
            if (date != null) {
                valueString = SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault()).format(date)
            }
        } catch (e: ParseException) {
            // keep the raw value
        }
    }

    // Known raw codes are replaced after the bool and datetime mapping, so they only match values
    // left as raw text.
    if(valueString == "bike_battery_disconnected"){
        valueString = context.getString(R.string.troubleshoot_error_items_bike_battery_disconnected)
    }

    if(valueString == "gps_battery_depleted"){
        valueString = context.getString(R.string.alerts_alarms_gps_limited_functioning_low_batteryTitle)
    }

    // No StatusCheckType is attached, so bike health items never count as missing types.
    return TroubleshootingItemModel(if (id != 0) context.getString(id) else "${bikehealth.key}", null, valueString)
}
