/*
 * Creates view models reflectively through a public constructor taking one RideTracker, which
 * receives the held, possibly null, service.
 */
package app.bike.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.elnovia.RideTracker

class ServiceViewModelFactoryCopy(private val service: RideTracker?) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
       return modelClass.getConstructor(RideTracker::class.java).newInstance(service)
    }
}
