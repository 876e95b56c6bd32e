package presenter

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import app.bike.BleOnboardingPresenter
import base.BasePresenter2
import contract.BluetoothPermissionView

/** Checks the Bluetooth permissions and whether the adapter is on, for the permission screens. */
class PermissionPresenter : BasePresenter2<BluetoothPermissionView>() {

    fun checkPermissions(context: Context) {
        val granted = listOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION)
            .all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
        view?.onPermissionChanged(granted)
    }

    fun checkBluetoothEnabled(context: Context) {
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
        view?.onBluetoothStateChecked(adapter?.isEnabled == true)
    }
}

/** The search result screen's presenter. */
typealias PermissionProcess = PermissionPresenter

/** The bike search: the onboarding presenter. */
typealias BluetoothSearchPresenter = BleOnboardingPresenter
