/*
 * Runs the bike image customisation screen. onCreate records the boolean "inRegistration" extra
 * (false when absent), which the activity exposes read-only through isInRegistration. It then
 * creates a BikeImageFragment, passes this activity to it through setData, and puts it in the
 * container without adding it to the back stack. Back presses go to the top fragment when it is a
 * BackPressHandler.
 */
package com.privalio.component.bikecustomise.activity

import android.os.Bundle
import base.BackPressHandler
import base.BaseActivity
import app.daltemex.BikeImageFragment
import com.privalio.R

class BikeCustomiseActivity : BaseActivity() {

    private var inRegistration: Boolean = false
    val isInRegistration: Boolean
        get() {
            return inRegistration
        }


    override fun onBackPressed() {
        val fragments = supportFragmentManager.fragments
        if (fragments.isNotEmpty()) {
            val topVisibleFragment = fragments.get(fragments.size - 1)
            if (topVisibleFragment is BackPressHandler) {
                (topVisibleFragment as BackPressHandler).handleBackPress()
                return
            }
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_bike_customise)
        // Read before setData hands this activity to the fragment, so isInRegistration already
        // holds the extra's value at that point.
        inRegistration = intent.getBooleanExtra("inRegistration", false)
        val fragment =
            BikeImageFragment.newInstance()
        fragment.setData(this)
        supportFragmentManager.beginTransaction().replace(R.id.bike_customise_container, fragment, "bike_snap_picture").commit()
    }
}
