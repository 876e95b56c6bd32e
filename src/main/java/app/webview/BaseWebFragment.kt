/*
 * Runs LocaleInitializer.applyOnce before the base fragment's onCreate, so subclasses start with
 * that locale setup applied.
 */
package app.webview

import android.os.Bundle
import app.util.LocaleInitializer
import base.BaseFragment

open class BaseWebFragment<T> : BaseFragment<T>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        LocaleInitializer(requireContext()).applyOnce()
        super.onCreate(savedInstanceState)
    }

}
