/*
 * Edits the current user's name and country, starting from the user in the redux store and
 * enabling Save only while the edited values differ from it. The country picker's selection feeds
 * the country field. submitChanges sends both values through AuthService on an IO thread. On the
 * main thread it then either stores the returned user and leaves the screen, or restores the form.
 * Requests are held in a CompositeDisposable that is cleared in onDestroyView, so a reply arriving
 * later is dropped.
 */
package app.personalinfo

import io.reactivex.disposables.CompositeDisposable
import analytics.Analytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.action.UserLoaded
import app.ui.BikeCallback
import com.privalio.ctkit.sdk.service.AuthService
import databinding.PersonalInfoBinding
import profile.ProfileListener
import redux.store
import com.privalio.R

class PersonalInfoFragment : Fragment(), BikeCallback, ProfileListener {

    private var binding: PersonalInfoBinding? = null
    private var country: String? = null
    private val disposables = CompositeDisposable()

    init {
        // Set at construction so that country matches the stored user before the picker reports
        // any selection, and hasChanges sees no change.
        country = store.state.userState().currentUser()?.country
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val newBinding = PersonalInfoBinding.inflate(inflater, container, false)
        binding = newBinding
        return newBinding.root
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackScreen("personalInformationEdit")
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.let { binding ->
            binding.listener = this
            binding.header.listener = this
            // Only the header background colour is set here; the header's listener is this
            // fragment too, so its actions reach goBack.
            binding.header.headerBackground.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.personal_info_header))
            val curUser = store.state.userState().currentUser()
            curUser?.country?.let {
                binding.countryPicker.cpViewHelper.setCountryForAlphaCode(it)
            }
            curUser?.name?.let {
                binding.nameEdit.setText(it)
            }
            // The observer is bound to viewLifecycleOwner, so it stops after onDestroyView. Each
            // selection stores the alpha-2 code and recomputes whether Save is enabled.
            binding.countryPicker.cpViewHelper.selectedCountry.observe(
                viewLifecycleOwner
            ) { countrySelection ->
                country = countrySelection?.alpha2
                this.binding?.saveButton?.isEnabled = hasChanges()
            }
        }
    }

    override fun submitChanges() {
        // Read before the progress view and button text are changed, so the error branch can put
        // them back. A missing view falls back to GONE.
        val progressVisibility = binding?.progressView?.visibility ?: View.GONE
        val saveText = binding?.saveButton?.text
        binding?.progressView?.visibility = View.VISIBLE
        binding?.progressView?.playAnimation()
        binding?.saveButton?.isEnabled = false
        binding?.saveButton?.text = ""
        val args: HashMap<String, String> = HashMap()
        // Country is sent only when non-null, while the name field's text is sent whenever the
        // field exists, changed or not.
        country?.let {
            args["country"] = it
        }
        binding?.nameEdit?.text?.toString()?.let {
            args["name"] = it
        }
        disposables.add(
            AuthService()
                .updateUserParams(args)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({ user ->
                    store.dispatch(UserLoaded(user))
                    // The screen is left only on success; on failure the user stays on the form
                    // with their edits.
                    activity?.supportFragmentManager?.popBackStack()
                }, { _ ->
                    binding?.progressView?.visibility = progressVisibility
                    binding?.saveButton?.text = saveText
                    // Save was disabled at submit, so this enables it again only if the edits
                    // still differ from the stored user.
                    refreshSaveButton()
                })
        )
    }

    override fun refreshSaveButton() {
        binding?.saveButton?.isEnabled = hasChanges()
    }

    override fun onEditDone() {
    }

    override fun goBack() {
        activity?.supportFragmentManager?.popBackStack()
    }

    private fun hasChanges(): Boolean {
        val nameChanged = binding?.nameEdit?.text.toString() != store.state.userState().currentUser()?.name
        // Country is compared without regard to case and the name exactly, so "es" against a
        // stored "ES" counts as unchanged.
        val countryChanged = country?.lowercase() != store.state.userState().currentUser()?.country?.lowercase()
        return nameChanged || countryChanged
    }

    companion object {
        fun newInstance() = PersonalInfoFragment()
    }
}
