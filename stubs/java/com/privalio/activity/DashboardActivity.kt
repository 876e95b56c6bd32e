// SCRATCH ONLY (not committed): stands for dashboard's DashboardActivity while it is excluded.
package com.privalio.activity
class DashboardActivity : base.BaseActivity() {
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(android.widget.TextView(this).apply { text = "DASHBOARD"; id = android.R.id.text1 })
    }
}
