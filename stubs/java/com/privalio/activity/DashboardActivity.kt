// TEMPORARY stand-in for the dashboard area's DashboardActivity while src/main/java/com/privalio/activity/DashboardActivity.kt
// is on build/excluded.txt (registration's last step opens it). DELETE THIS FILE when that one comes off the list.
package com.privalio.activity
class DashboardActivity : base.BaseActivity() {
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(android.widget.TextView(this).apply { text = "DASHBOARD"; id = android.R.id.text1 })
    }
}
