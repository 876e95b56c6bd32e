/*
 * Shows one bike's details from the presenter, loads a picture for it, and on save asks the
 * presenter to create the bike. The picture URL comes from the fragment arguments when present,
 * otherwise from the presenter. Saving puts that URL on the bike, opens a loading dialog and calls
 * createBike. When the presenter reports the new bike, a 500 ms delayed post opens the dashboard
 * and dismisses the dialog. The presenter and binding live only while the view exists: they are
 * created in onViewCreated and released in onDestroyView.
 */
package app.daltemex

import analytics.Analytics
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import base.BaseFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.privalio.R
import com.privalio.activity.DashboardActivity
import com.privalio.ctkit.sdk.data.Bike
import contract.BikeCreateListener
import databinding.BikeCreateBinding
import app.subscription.AppHelper
import prefs.PreferencesProvider
import presenter.BikeCreatePresenter
import app.ui.BikeCallback
import app.util.LoadingDialogFragment

class DalteMexFragment : BaseFragment<Any>(), BikeCreateListener, BikeCallback {

    private var binding: BikeCreateBinding? = null
    private var slideAnimation: Animation? = null
    private var imageUrl: String? = null
    private var bikeId = 0
    private var loadingDialog: LoadingDialogFragment? = null
    private var presenter: BikeCreatePresenter? = null
    private var bike: Bike? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keys match those written by newInstance; without arguments the URL is null and the id
        // falls back to 0.
        imageUrl = arguments?.getString("image")
        bikeId = arguments?.getInt("bike_id") ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = BikeCreateBinding.inflate(inflater, group, false)
        binding?.handler = this
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A fresh presenter is made for every view and gets this fragment as its listener;
        // onDestroyView detaches it again.
        presenter = BikeCreatePresenter().apply { attach(this@DalteMexFragment) }
        bike = presenter?.getBike()
        binding?.apply {
            // The same Animation instance is started on both views, so logo and bike slide in
            // together over 300 ms.
            val animation = AnimationUtils.loadAnimation(requireActivity(), R.anim.from_right)
            slideAnimation = AnimationUtils.loadAnimation(requireActivity(), R.anim.from_right)
            animation.duration = 300
            clLogo.startAnimation(animation)
            clBike.startAnimation(animation)
            // With no bike from the presenter the text views keep their layout values.
            bike?.let(::bindBike)
            btBack.setListener(this@DalteMexFragment)
            btBack.base.visibility = View.GONE
            // The fallback to the presenter URL fires only when the argument is null: an empty
            // argument yields Unit from let, so nothing is loaded at all.
            imageUrl?.let {
                if (it.isNotEmpty()) {
                    Glide.with(this@DalteMexFragment).load(it).apply(RequestOptions().centerCrop()).into(ivBike)
                }
            } ?: presenter?.imageUrl?.let {
                if (it.isNotEmpty()) {
                    Glide.with(this@DalteMexFragment).load(it).apply(RequestOptions().centerCrop()).into(ivBike)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackScreen("dalteMex.bikeProfile")
    }

    private fun bindBike(bike: Bike) {
        binding?.apply {
            tvBikeName.text = bike.name
            tvBikeFrameNumber.text = bike.frameNumber
            // A non-empty IMEI selects the IMEI label and value; null or "" falls back to the
            // activation code.
            if (bike.imei != null && !TextUtils.isEmpty(bike.imei)) {
                //simcard bike
                tvActivationCode.text = bike.imei
                tvSerialNumber.text = getString(R.string.imei_number)
            } else {
                //registrationbike
                tvActivationCode.text = bike.activationCode
                tvSerialNumber.text = getString(R.string.activation_code)
            }
            // Binding also stores the bike id as the selected bike in preferences.
            PreferencesProvider.getPreferences(requireContext()).edit().putInt("selected_bike_id", bike.id).apply()
        }
    }

    override fun saveBike() {
        // Without a bike nothing is saved. The same URL choice as onViewCreated applies, but an
        // empty argument is still assigned; if both URLs are null the bike keeps its image URL.
        bike?.let {bike ->
            imageUrl?.let {
                bike.bikeImageUrl = it
            } ?: presenter?.imageUrl?.let {
                bike.bikeImageUrl = it
            }
            // The dialog is kept in a field so navigateToDashboard can dismiss it after creation.
            loadingDialog = AppHelper.createLoadingDialog(requireActivity().supportFragmentManager, getString(R.string.saving))
            presenter?.createBike(bike)
        }
    }

    override fun onBikeCreated(bike: Bike) {
        this.bike = bike
        // The navigation runs on the main thread 500 ms later, not at once.
        Handler(Looper.getMainLooper()).postDelayed({ navigateToDashboard() }, 500)
    }

    private fun navigateToDashboard() {
        activity?.let {
            // Inside the dashboard the activity finishes and restarts itself with its own intent;
            // from elsewhere a CLEAR_TOP intent opens the dashboard and the current activity
            // finishes.
            if (it is DashboardActivity) {
                it.finish()
                it.startActivity(it.intent)
            } else {
                val intent = Intent(it, DashboardActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                it.startActivity(intent)
                it.finish()
            }
        }
        // Runs even when the fragment no longer has an activity.
        AppHelper.dismissLoadingDialog(loadingDialog)
    }


    override fun onBackRequested() {}

    override fun onPromptRequested() {}

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding drops its handler reference before the binding itself is released.
        binding?.handler = null
        binding = null
        presenter?.detach()
        presenter = null
    }

    companion object {
        /**
         * Argument keys must stay in step with the reads in onCreate.
         */
        fun newInstance(imageUrl: String, id: Int): DalteMexFragment {
            val fragment = DalteMexFragment()
            val b = Bundle()
            b.putString("image", imageUrl)
            b.putInt("bike_id", id)
            fragment.arguments = b
            return fragment
        }
    }
}
