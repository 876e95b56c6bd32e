/*
 * Shows a new-version screen with two choices. Dismissing records the dismissal on LoaderFragment
 * and restarts the main activity, while updating opens the app's own store listing. The binding is
 * inflated in onCreateView, and its buttons are wired in onViewCreated, which the lifecycle runs
 * afterwards. Each resume logs the screen to analytics.
 */
package app.update

import analytics.Analytics
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.crashreport.LoaderFragment
import app.navigation.NavigationHelper
import base.BaseFragment
import databinding.NewVersionBinding

class NewVersionFragment : BaseFragment<Any>() {

    companion object {
        fun newInstance(args: Bundle? = null) = NewVersionFragment().apply {
            arguments = args
        }
    }

    private var binding: NewVersionBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        this.binding = NewVersionBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onResume() {
        super.onResume()
        Analytics.logScreen("newVersion")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.binding?.dismissButton?.setOnClickListener {
            onDismissClick(it)
        }
        this.binding?.updateButton?.setOnClickListener {
            onUpdateClick(it)
        }
    }

    private fun onDismissClick(view: View?) {
        LoaderFragment.setNewVersionDismissed(true)
        // activity is null once the fragment is detached, and then no restart happens.
        activity?.let {
            NavigationHelper.restartMainActivity(it)
        }
    }

    private fun onUpdateClick(view: View?) {
        // The listing URL is built from this app's package name. If no app can handle the VIEW
        // intent, startActivity throws ActivityNotFoundException.
        startActivity(
            Intent(
                Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/apps/details?id=${requireContext().packageName}"
                )
            )
        )
    }
}
