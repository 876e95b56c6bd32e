package com.privalio.component.login

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.subscription.AppHelper.openWifiSettings
import com.privalio.R

/**
 * The full "no internet connection" screen, shown the first time the app finds itself offline:
 * it explains, opens the Wi-Fi settings or closes. Later times get [NoInternetMicroFloatrActivity].
 */
open class NoInternetFloatrActivity : AppCompatActivity() {

    /** Whether the screen shows the explanation and the settings button. */
    protected open val full = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.no_internet)
        if (!full) {
            findViewById<View>(R.id.no_internet_title).visibility = View.GONE
            findViewById<View>(R.id.no_internet_settings).visibility = View.GONE
        }
        findViewById<View>(R.id.no_internet_settings).setOnClickListener { openWifiSettings() }
        findViewById<View>(R.id.no_internet_close).setOnClickListener { finish() }
    }
}
