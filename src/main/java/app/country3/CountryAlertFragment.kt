/*
 * A country picker screen that preselects the device's country when one is known and records each
 * later picker choice as an alpha-2 code. Confirming sends that code as the "country" user
 * parameter through AuthService on the IO scheduler. The updated user is then dispatched to
 * AppStore as UserLoaded, and the fragment pops the back stack.
 */
package app.country3

import app.action.UserLoaded
import analytics.Analytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.hbb20.countrypicker.models.CPCountry
import com.privalio.ctkit.sdk.data.User
import com.privalio.ctkit.sdk.service.AuthService
import countryalert.FragmentListener
import databinding.CountryAlertBinding
import store.AppStore
import app.subscription.AppHelper

class CountryAlertFragment : Fragment(), FragmentListener {

    private var binding: CountryAlertBinding? = null
    /**
     * Null until the device guess or a picker selection sets it; while null, confirming does
     * nothing.
     */
    private var countryCode: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = CountryAlertBinding.inflate(inflater, container, false)

        return binding?.root
    }

    override fun onResume() {
        super.onResume()
        Analytics.logScreen("user_country_alert")
        binding?.countryPicker?.let {
            val countryWithGuess = AppHelper.getDeviceCountryCode(requireContext())
            // A known device country enables confirm and fills countryCode, so the user can
            // confirm without touching the picker.
            if (countryWithGuess != null) {
                binding?.confirmButton?.isEnabled = true
                countryCode = countryWithGuess
                it.cpViewHelper.setCountryForAlphaCode(countryWithGuess)
            }

            // Tied to the view lifecycle owner; every emitted selection overwrites countryCode,
            // and a null selection clears it again.
            it.cpViewHelper.selectedCountry.observe(viewLifecycleOwner, this::storeCountry)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.setListener(this)
    }

    override fun onConfirmClicked() {
        if (countryCode == null) return


        val countryParameters: HashMap<String, String> = HashMap()
        countryParameters["country"] = countryCode!!
        val authService = AuthService()

        // The request runs on the IO scheduler and the result arrives on the main thread, which
        // submitUser needs because it touches the fragment manager.
        authService.updateUserParams(countryParameters).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(
            io.reactivex.android.schedulers.AndroidSchedulers.mainThread()
        ).subscribe({ submitUser(it) }, { })
    }

    private fun storeCountry(country: CPCountry?) {
        countryCode = country?.alpha2
    }

    private fun submitUser(user: User) {
        // The store receives the updated user before the screen is popped.
        AppStore.getStore().dispatch(UserLoaded(user))

        activity?.supportFragmentManager?.popBackStack()
    }

    companion object Factory {
        fun newInstance(): CountryAlertFragment {
            return CountryAlertFragment()
        }
    }

}
