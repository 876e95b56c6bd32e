package app.theft.ui

import android.annotation.SuppressLint
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import app.country2.BikeColors
import app.country2.TheftReportDraft
import app.level.LevelUtil
import app.listener.FormChangeListener
import app.listener.MapLoadedCallback2
import app.map.BaseMapFragment
import app.map.overlay.BikeAnnotationComponent
import app.map.overlay.MapComponent
import app.store.AppStore
import app.subscription.AppHelper
import app.subscription.SubscriptionChecker
import app.subscription.capitalize
import app.theft.R
import app.theft.TheftCaseViewModel
import app.theft.databinding.TheftCaseFormBinding
import app.theft.form.TheftCaseForm
import app.theft.form.ValidationState
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.privalio.ctkit.sdk.data.TheftCase
import com.privalio.ctkit.sdk.data.User
import java.io.File
import java.util.Locale
import app.theft.TheftReportViewModel
import v5.CaseStatusType

class TheftCaseSummaryFragment : BaseMapFragment<Any>(), FormChangeListener, MapLoadedCallback2 {

    private val viewModel: TheftCaseViewModel by viewModels()
    private var binding: TheftCaseFormBinding? = null
    private val validationState: ValidationState = ValidationState()
    private var additionalDetailsMissing = false
    private var bikeFormSubmitted = false

    companion object {
        fun newInstance(): TheftCaseSummaryFragment {
            val args = Bundle()
            val fragment = TheftCaseSummaryFragment()
            fragment.arguments = args
            return fragment
        }
        private var userFormDone = false

        fun isUserFormDone() = userFormDone

    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates without attaching to the container, since the fragment manager adds the
        // returned root itself; the binding stays non-null until onDestroyView clears it.
        this.binding = TheftCaseFormBinding.inflate(inflater, container, false)
        return binding?.root
    }

    /**
     * Resets both form flags and replaces the shared draft case with an empty TheftCase, so the
     * next summary starts without owner or bike data from this one; photos in the draft are not
     * touched here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        bikeFormSubmitted = false
        userFormDone = false
        TheftReportDraft.instance.theftCase = TheftCase()
        binding = null
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returns early if the view was not inflated, so none of the draft is filled in that case.
        val binding = this.binding ?: return
        binding.formListener = this
        binding.bike = AppStore.store.state.bikeState.bike
        binding.bikeType = AppStore.store.state.bikeTypeState.bikeType
        mapView = binding.mapView
        mapboxMap = binding.mapView?.getMapboxMap()
        // This fragment is the map-loaded callback, so onMapReady runs once the map's style is
        // loaded and can place the bike's last location.
        mapboxMap?.subscribeMapLoaded(this)
        AppHelper.applyMapSettings(mapView, false)
        binding.indicators = viewModel.indicatorState
        // Frame type and colour are pre-filled from the stored bike only while the bike form has
        // not reported a change, so values from that form are not overwritten by the bike's
        // defaults.
        if(bikeFormSubmitted == false) {
            applyFrameType(binding.bikeType?.characteristics)
            applyBikeColor(requireContext())
        }
        binding.viewState = viewModel.summaryState
        // The bike's own image is used when the type's image list is missing or empty;
        // otherwise the type's first image.
        val bikeImageUrl = if (binding.bikeType?.images.isNullOrEmpty()) binding.bike?.bikeImageUrl else binding.bikeType?.images?.firstOrNull()
        val draft = TheftReportDraft.instance

        // The bike image is added only when hasPhotos reports none, so photos already in the draft
        // are kept and a recreated view does not stack a second copy.
        if (!draft.hasPhotos()) {
            bikeImageUrl?.let { draft.photos.add(File(it)) }
        }
        draft.theftCase.bikeId = binding.bike?.id
        draft.theftCase.bikeType = binding.bikeType?.name
        draft.theftCase.bikeInsured = SubscriptionChecker.hasInsuranceSubscription()
        // Clearing the details here means fillSummaryFields shows "-" for them, and
        // updateBikeFormValidity then counts them as missing.
        draft.theftCase.additionalDetails = ("")
        // Runs before binding.theftCase is set below, so the "not complete" address text it may
        // write is overwritten by the address check further down.
        fillSummaryFields()
        fillOwnerFromUser(AppStore.store.state.userState.user)
        binding.theftCase = draft.theftCase

        if(binding.theftCase?.ownerCountry != null) {
            // A Locale with an empty language and only the country code gives the country's
            // display name in the device's locale, e.g. "DE" becomes "Germany" on an English
            // device.
            val loc = Locale("", binding.theftCase?.ownerCountry!!)
            binding.countryText.text = loc.displayCountry

        }
        // Here the address counts as complete only with street, city and postal code all set,
        // while fillSummaryFields and onFormChanged look only at ownerAddress.
        if (binding.theftCase?.ownerAddress == null || binding.theftCase?.ownerCity == null || binding.theftCase?.ownerPostalCode == null) {
            binding.addressText.setText(getString(R.string.address_title) + " " + getString(R.string.not_complete))

        } else {
            binding.addressText.setText(binding.theftCase?.ownerAddress)
        }
        // Validity must be computed before updateIndicators, which reads validationState and the
        // form flags to pick stroke and status colours.
        updateOwnerFormValidity()
        updateBikeFormValidity()
        updateIndicators()
    }

    /**
     * Maps the "frame_type" characteristic case-insensitively: "High" or "HIGH" gives "male",
     * "low" gives "female", and any other value, a missing key, an empty map or null leaves
     * bikeFrameType unchanged.
     */
    private fun applyFrameType(characteristics: Map<String, String>?) {
        characteristics?.let {
            val draft = TheftReportDraft.instance
            val theftCase = draft.theftCase

            if (characteristics.isNotEmpty()) {
                characteristics["frame_type"]?.run {
                    if (this.lowercase(Locale.ROOT) == "High".lowercase(Locale.ROOT)) {
                        theftCase.bikeFrameType = "male"
                    } else if (lowercase(Locale.ROOT) == "Low".lowercase(Locale.ROOT)) {
                        theftCase.bikeFrameType = "female"
                    }
                }
            }
        }
    }

    private fun applyBikeColor(context: Context) {
        // Clears the selection on every shared BikeColors entry before looking up the bike's
        // colour.
        BikeColors.all().forEach { it.setSelected(false) }
        val bike = AppStore.store.state.bikeState.bike
        val firstColor = bike?.colorHex
        firstColor?.run {
            // The lookup uses exact string equality on colorHex, so a hex value differing only in
            // letter case finds no entry and bikeColor stays as it was.
            val bike = BikeColors.all().find { it.colorHex == this }
            bike?.run {
                // Stores the colour's localized name, not its hex value, so the summary and the
                // report show readable text.
                TheftReportDraft.instance.theftCase.bikeColor = context.getString(bike.nameRes)
            }
        }
    }

    private fun fillSummaryFields() {
        binding?.let { nnBinding ->
            val additionalDetails = TheftReportDraft.instance.theftCase.additionalDetails
            nnBinding.additionalDetailsText.setText(
                if (!additionalDetails.isNullOrEmpty()) {
                    // Shows how many "|"-separated entries the details hold, e.g. "a|b|c" shows
                    // "3"; a null or empty value shows "-".
                    additionalDetails.split("|").size.toString()
                } else {
                    "-"
                }
            )

            val tc = TheftReportDraft.instance.theftCase

            if (tc.bikeColor != null) {
                nnBinding.bikeColorText.setText(capitalize(tc.bikeColor!!))
                if (tc.bikeSecondaryColor != null) {
                    // With a secondary colour the line reads, e.g., "Red, Blue"; without one only
                    // the primary is shown.
                    nnBinding.bikeColorText.setText(capitalize(tc.bikeColor!!) + ", " + capitalize(tc.bikeSecondaryColor!!))
                }
            }
            if(TheftReportDraft.instance.theftCase.bikeColor == null) {
                nnBinding.bikeColorText.setText("-")
            }
            if(TheftReportDraft.instance.theftCase.bikeFrameType == null) {
                nnBinding.frameTypeText.setText("-")
            }
            if(TheftReportDraft.instance.theftCase.bikeFrameType != null) {
                // Any non-null frame type other than "male" is shown with the female title.
                if(TheftReportDraft.instance.theftCase.bikeFrameType == "male") {
                    nnBinding.frameTypeText.setText(getString(R.string.statistics_maleBike_title))
                } else {
                    nnBinding.frameTypeText.setText(getString(R.string.statistics_femaleBike_title))
                }
            }
            if(TheftReportDraft.instance.photos.isNotEmpty()) {
                Glide.with(requireContext()).asBitmap().load(TheftReportDraft.instance.photos.first().path).into(nnBinding.bikeImageView)
            }
            // The photos row and its divider are hidden whether or not the draft holds photos.
            nnBinding.photosContainer.visibility = View.GONE
            nnBinding.photosDivider.visibility = View.GONE
            if(nnBinding.theftCase?.ownerAddress == null) {
                nnBinding.addressText.setText(getString(R.string.address_title) + " " + getString(R.string.not_complete))
            }
        }
    }

    private fun fillOwnerFromUser(user: User?) {
        // A null user leaves the draft untouched, so the owner fields stay as they were after the
        // reset.
        if (user != null) {
            val draft = TheftReportDraft.instance
            val theftCase = draft.theftCase
            theftCase.ownerName = user.name
            // The address is set only when both street and house number exist, e.g. "Main St" and
            // 12 give "Main St 12"; otherwise ownerAddress keeps its earlier value.
            if (user.address != null && user.houseNumber != null) {
                theftCase.ownerAddress = user.address + " " + user.houseNumber
            }
            theftCase.ownerCity = user.city
            theftCase.ownerCountry = user.country
            theftCase.ownerEmail = user.email
            theftCase.ownerPhone = user.phoneNumber
            theftCase.ownerPostalCode = user.postalCode

            draft.reportLink = user.houseNumber?.toString()
            draft.reportNumber = user.address
        }
    }

    override fun openBikeForm() {
        // Passing this fragment to the form lets the form call back onFormChanged once its data is
        // saved into the draft.
        LevelUtil.openLevel(
            requireActivity(),
            TheftCaseBikeFormFragment.newInstance(this),
            "com.privalio.component.theftcase.fragment.TheftCaseBikeFormFragment"
        )
    }

    private fun updateIndicators() {
        updateStrokeColors()
        updateStatusCard()
    }

    override fun openUserForm() {
        LevelUtil.openLevel(
            requireActivity(),
            TheftCaseUserFormFragment.newInstance(this),
            "com.privalio.component.theftcase.fragment.TheftCaseUserFormFragment"
        )
    }

    override fun onFormChanged(form: TheftCaseForm) {
        // Compared by identity; any form other than BikeForm is treated as the user form.
        if (form === TheftCaseForm.BikeForm) {
            // fillSummaryFields must run first because updateBikeFormValidity reads the texts it
            // writes.
            fillSummaryFields()
            updateBikeFormValidity()
            bikeFormSubmitted = true
        } else {
            userFormDone = true
            updateOwnerFormValidity()
        }
        binding?.let {
            binding!!.viewState = viewModel.summaryState
            // Rebinding the case makes the layout show the values the form just wrote into the
            // draft.
            binding!!.theftCase = TheftReportDraft.instance.theftCase
            if (binding!!.theftCase?.ownerAddress == null) {
                binding!!.addressText.setText(getString(R.string.address_title) + " " + getString(
                    R.string.not_complete
                ))
            } else {
                binding!!.addressText.setText(binding!!.theftCase?.ownerAddress)
            }
        }
        updateIndicators()
    }

    private fun updateBikeFormValidity() {
        binding?.run {
            // This flag is read only by updateStrokeColors, where it keeps a valid bike card
            // neutral.
            additionalDetailsMissing = this.additionalDetailsText.text == "-"
            val frameType = this.frameTypeText.text
            val color = this.bikeColorText.text
            // The bike form is valid only when both frame type and colour show a real value,
            // neither "-" nor blank.
            validationState.bikeValid = frameType != "-" && !frameType.isNullOrBlank() && color != "-" && !color.isNullOrBlank()
        }
    }

    private fun updateOwnerFormValidity() {
        // Without a bound case the previous ownerValid is kept unchanged.
        binding?.theftCase?.let { nnTheftCase ->
            val name = nnTheftCase.ownerName
            val email = nnTheftCase.ownerEmail
            val city = nnTheftCase.ownerCity
            val phone = nnTheftCase.ownerPhone
            val country = nnTheftCase.ownerCountry
            val postalCode = nnTheftCase.ownerPostalCode
            // The address is only null-checked, while every other owner field must be non-blank.
            validationState.ownerValid = !name.isNullOrBlank() && !email.isNullOrBlank() && !city.isNullOrBlank() && !phone.isNullOrBlank() && nnTheftCase.ownerAddress != null && !country.isNullOrBlank() && !postalCode.isNullOrBlank()
        }
    }

    override fun unsupportedOperation() {
        TODO("Not yet implemented")
    }

    override fun onMapReady() {
        binding?.let {
            // Without a known last location the map is left as it is.
            val lastLocation = it.bike?.lastLocation ?: return
            getLocationPuckComponent()?.resetData()
            getLocationPuckComponent()?.renderComponent(lastLocation)
            // Resets the puck before rendering the new location, then centres the camera there at
            // zoom 14.
            AppHelper.moveCameraTo(mapboxMap, lastLocation, 14.0)
        }
    }

    override fun onActionClicked() {
        val binding = this.binding ?: return
        val text = binding.statusText.text
        // Routes by comparing the status text with the same strings updateStatusCard writes; the
        // complete text, or any other text, opens the sent screen.
        when {
            text == getString(R.string.selfservice_reasons_item1_line1) -> {
                openBikeForm()
            }
            text == getString(R.string.selfservice_reasons_item2_line1) -> {
                openUserForm()
            }
            else -> {
                openSentScreen()
            }
        }
    }

    private fun openSentScreen() {
        LevelUtil.openLevel(
            requireActivity(),
            TheftCaseSentFragment.newInstance(),
            "com.privalio.component.theftcase.fragment.TheftCaseSentFragment"
        )
    }


    override fun popBackStack() {
        // Pops the activity's back stack; nothing happens while the fragment is detached.
        activity?.supportFragmentManager?.popBackStack()
    }

    private fun updateStrokeColors() {
        binding?.run {
            val owner = validationState.ownerValid
            // ownerValid is nullable, and null means not yet checked; the owner card stays neutral
            // until the user form is done, then turns red if invalid or cyan if valid.
            if (owner != null && userFormDone == true) {
                if (owner == false) {
                    this.ownerStrokeCard.strokeColor = ContextCompat.getColor(requireContext(), R.color.red)

                } else {
                    this.ownerStrokeCard.strokeColor = ContextCompat.getColor(requireContext(), R.color.cyan)
                }
            } else {
                this.ownerStrokeCard.strokeColor = ContextCompat.getColor(requireContext(), R.color.white10)
            }
            val bike = validationState.bikeValid
            // A valid bike form with missing additional details stays neutral
            if (bike != null && bikeFormSubmitted == true && (bike != true || !additionalDetailsMissing)) {
                if (bike == false) {
                    this.bikeStrokeCard.strokeColor = ContextCompat.getColor(requireContext(), R.color.red)
                } else {
                    this.bikeStrokeCard.strokeColor = ContextCompat.getColor(requireContext(), R.color.cyan)
                }
            } else {
                this.bikeStrokeCard.strokeColor = ContextCompat.getColor(requireContext(), R.color.white10)
            }
        }
    }

    private fun updateStatusCard() {
        binding?.run {
            // The bike check comes first, so with both forms invalid the card prompts for the
            // bike. The status text doubles as state, since onActionClicked routes on it.
            if (validationState.bikeValid != false && validationState.bikeValid != null) {
                if (validationState.ownerValid != false && validationState.ownerValid != null) {
                    this.statusCard.setCardBackgroundColor(ContextCompat.getColor(requireContext(), R.color.green20))
                    this.statusText.setTextColor(ContextCompat.getColor(requireContext(), R.color.signal))
                    this.statusText.setText(getString(R.string.summary_state_complete))
                } else {
                    this.statusCard.setCardBackgroundColor(ContextCompat.getColor(requireContext(), R.color.darkPurple))
                    this.statusText.setTextColor(ContextCompat.getColor(requireContext(), R.color.blue))
                    this.statusText.setText(getString(R.string.selfservice_reasons_item2_line1))
                }
            } else {
                this.statusCard.setCardBackgroundColor(ContextCompat.getColor(requireContext(), R.color.darkPurple))
                this.statusText.setTextColor(ContextCompat.getColor(requireContext(), R.color.blue))
                this.statusText.setText(getString(R.string.selfservice_reasons_item1_line1))
            }
        }
    }
}

/** Sends the theft report (photos, then the case) and tells how it went. */
class TheftCaseSentFragment : TheftTextFragment() {
    private val viewModel by viewModels<TheftReportViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        binding.titleText.setText(R.string.theft_sent_title)
        // On success the progress is hidden and the button, disabled while sending, now leads to
        // the theft screen.
        viewModel.getSaveSucceeded().observe(viewLifecycleOwner) {
            binding.progress.visibility = View.GONE
            binding.messageText.setText(R.string.theft_sent_text)
            binding.actionButton.isEnabled = true
            binding.actionButton.setText(R.string.theft_continue)
            binding.actionButton.setOnClickListener {
                openTheftScreen(requireActivity(), TheftCaseFragment.newInstance(), "com.privalio.component.theftcase.fragment.TheftCaseFragment")
            }
        }
        viewModel.getSaveFailed().observe(viewLifecycleOwner) {
            binding.progress.visibility = View.GONE
            binding.messageText.setText(R.string.theft_sent_failed)
            binding.actionButton.isEnabled = true
            binding.actionButton.setText(R.string.theft_retry)
            // On failure the button retries the whole send, starting again from the image upload.
            binding.actionButton.setOnClickListener { send() }
        }
        // Sends only on a fresh start. The fragment-scoped ViewModel outlives recreation, so a
        // send already under way is not repeated, and the observers added above receive its
        // result.
        if (savedInstanceState == null) send()
    }

    private fun send() {
        binding?.progress?.visibility = View.VISIBLE
        binding?.messageText?.setText(R.string.theft_sending)
        // Disabling the button stops a second send from starting while one is running; one of the
        // observers enables it again.
        binding?.actionButton?.isEnabled = false
        viewModel.uploadImages(requireContext())
    }

    companion object {
        fun newInstance() = TheftCaseSentFragment()
    }
}

