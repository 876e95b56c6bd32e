/*
 * Shows one bike's details and lets the user rename it or replace its photo. onCreate makes the
 * presenter. onCreateView inflates the binding, and onViewCreated wires the rows, header, name
 * watcher and actions card to this fragment before attaching the presenter. The bindBike,
 * showDistance and showBikeType overrides fill the binding. A new photo comes from the camera
 * (permission, then a FileProvider temp file, then a copy) or from the gallery (permission, then a
 * picker, then a resolved path), and ends in imageFile. saveBike sends the trimmed name and
 * imageFile to the presenter, and onBikeUpdated ends editing and refreshes the dashboard.
 */
package app.bike.ui

import account.AccountStore
import analytics.Analytics
import analytics.AnalyticsEvent
import base.BaseFragment
import app.ui.BikeCallback
import app.util.ContactDialog
import app.util.UriFileCopier
import contract.BikeDetailsActions
import contract.BikeDetailsListener
import contract.BikeInfoListener
import app.map2.BikeDashboardFragment
import databinding.BikeDetailsBinding
import details.BikeInfoView
import app.subscription.AppHelper
import app.subscription.UriPathResolver
import network.InternetCheck
import app.bike.presenter.BikeEditPresenter
import app.level.LevelUtil
import store.AppStore
import android.Manifest
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import com.privalio.R
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.BikeType
import com.privalio.ctkit.sdk.data.User
import java.io.File
import java.util.Locale

class BikeDetailsFragment : BaseFragment<Any>(),
    BikeDetailsListener,
    BikeDetailsActions,
    BikeInfoListener,
    BikeInfoView,
    BikeCallback {

    /**
     * When the permission is denied, nothing happens. When it is granted, an empty JPEG is created
     * in the app's external Pictures directory and shared through the "<packageName>.provider"
     * FileProvider authority. Launchers are registered as property initializers because
     * registration has to happen before the fragment is created.
     */
    private val cameraPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (!granted) return@registerForActivityResult
        val file = File.createTempFile("IMG_", ".jpg", requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES))
        val uri = FileProvider.getUriForFile(requireContext(), "${requireContext().packageName}.provider", file)
        // This is stored before launching because the TakePicture result carries only a boolean,
        // so the result callback reads the target from imageUri. Reading this lateinit field unset
        // would throw.
        imageUri = uri
        takePictureLauncher.launch(uri)
    }

    /**
     * A false result means no photo was saved, so the current image stays. On success, the content
     * behind imageUri is copied into a temp file that save will upload; a failed copy keeps it too.
     */
    private val takePictureLauncher = registerForActivityResult(ActivityResultContracts.TakePicture()) {
        if (!it) return@registerForActivityResult
        imageFile = try { UriFileCopier().copyToTempFile(requireContext(), imageUri) } catch (e: Exception) { return@registerForActivityResult }
        updateImagePreview()
    }

    /**
     * The picker opens only if the permission is granted and the view still exists.
     */
    private val storagePermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted && binding != null) {
            pickImageLauncher.launch("image/*")
        }
    }

    /**
     * A null uri means the picker was cancelled, and the current image stays.
     */
    private val pickImageLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            val resolver = UriPathResolver()
            // The content uri is turned into a file path so that it ends up in imageFile like a
            // camera photo does.
            val path = resolver.getFilePath(requireContext(), uri)
            imageFile = File(path)
            updateImagePreview()
        }
    }


    private var presenter: BikeEditPresenter? = null
    private var binding: BikeDetailsBinding? = null
    /**
     * The last bike passed to bindBike. BikeNameWatcher compares the input against its name, and
     * onPhotoRemoveClick needs it to be set.
     */
    private var bike: Bike? = null
    /**
     * The new photo that saveBike sends to the presenter, or null when none was chosen. It is set
     * by the camera, the gallery or setImagePath.
     */
    private var imageFile: File? = null
    private lateinit var imageUri: Uri


    companion object {
        fun newInstance(): BikeDetailsFragment {
            return BikeDetailsFragment()
        }
    }

    override fun onAttachedToUi() {}

    /**
     * A null config counts as hidden, and the activation code is then cleared on the passed Bike
     * object itself before it reaches the binding.
     */
    override fun bindBike(bike: Bike) {
        val showActivationCode = AccountStore.getInstance()?.getConfig()?.isActivationCodeVisible() ?: false
        if (!showActivationCode) {
            bike.activationCode = null
        }

        this.bike = bike
        binding?.setBike(this.bike)

        val user: User? = AppStore.getInstance().getState().user().current()
        binding?.setUser(user)

        val displayName = user?.displayName
        var possessiveS: String = ""
        // English possessive: names ending in 's' only take an apostrophe
        if (Locale.getDefault().language == "en")
            // For example, "Chris" becomes "Chris'" and "Anna" becomes "Anna's". Outside English,
            // no suffix is added.
            possessiveS = if ((displayName ?: "").lastOrNull() == 's') "'" else "'s"
        binding?.titleText?.text = String.format(getString(R.string.bike_details_title), "$displayName$possessiveS")
    }

    /**
     * Zero uses the mileage format. Values below 1000, including negatives, use the meters format.
     * Larger values are divided by 1000 for the km format, so 2500 becomes 2.5. A null value
     * clears the distance.
     */
    override fun showDistance(integer: Int?) {
        integer?.let {
            val context = requireContext()

            if (it == 0) {
                binding?.setDistance(String.format(context.getString(R.string.format_mileage), it.toFloat()))
            } else if (it < 1000) {
                binding?.setDistance(String.format(context.getString(R.string.format_meters), it.toFloat()))
            } else {
                binding?.setDistance(
                    String.format(
                        context.getString(R.string.format_km),
                        it.toFloat() / 1000
                    )
                )
            }
        } ?: binding?.setDistance(null)
    }

    override fun showBikeType(mType: BikeType) {
        binding?.setBikeType(mType.name)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is created once per fragment instance, so it outlives view recreation, and
        // it is detached only in onDestroy.
        presenter = BikeEditPresenter()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.setClickListener(this)
        binding?.actionsCard?.setListener(this)
        binding?.apply {
            setEditing(false)
            bikeNameInput.addTextChangedListener(BikeNameWatcher(this, this@BikeDetailsFragment))
            firstRow.setListener(this@BikeDetailsFragment)
            secondRow.setListener(this@BikeDetailsFragment)
            thirdRow.setListener(this@BikeDetailsFragment)
            fourthRow.setListener(this@BikeDetailsFragment)
            fifthRow.setListener(this@BikeDetailsFragment)
            // This runs on every layout pass. limitCardWidth writes only on a change, which avoids
            // endless relayout.
            root.viewTreeObserver.addOnGlobalLayoutListener { limitCardWidth(this)}
            headerView.setListener(this@BikeDetailsFragment)

            headerView.setTitle(context?.getString(R.string.details_header_title))
            (AppStore.getInstance().getState().bike().current())?.let {
                val imageUrl = it.bikeImageUrl
                if(imageUrl != null)
                    Glide.with(requireContext()).load(Uri.parse(imageUrl)).centerCrop().into(bikePhoto)
            }

        }
        // The presenter is attached last, after the binding and its listeners are wired.
        presenter?.attachView(this@BikeDetailsFragment)
    }

    override fun showImageOptions() {
        binding?.let { ContactDialog().hideSheet(requireActivity(), it.actionsCard.card) }
    }

    override fun requestCameraPermission() {
        ContactDialog().hideSheet(requireActivity(), binding?.actionsCard?.card)
        cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
    }

    override fun requestGalleryPermission() {
        ContactDialog().hideSheet(requireActivity(), binding?.actionsCard?.card)
        // From Android 13 (TIRAMISU) on, image access needs READ_MEDIA_IMAGES instead of
        // READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            storagePermissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
        } else {
            storagePermissionLauncher.launch(Manifest.permission.READ_MEDIA_IMAGES)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = BikeDetailsBinding.inflate(inflater, container, false)
        binding?.root?.let { LevelUtil.setupRootView(it, requireActivity()) }
        // subscribeToEvents runs again on each view creation.
        subscribeToEvents()
        return binding?.root
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detachView()
    }

    /**
     * This only replaces imageFile. Unlike updateImagePreview, it leaves the preview and the
     * buttons unchanged.
     */
    override fun setImagePath(imageUrl: String) {
        imageFile = File(imageUrl)
    }

    override fun onBackPressed() {
        requireActivity().supportFragmentManager.popBackStack()
    }

    /**
     * The link is copied to the clipboard rather than opened, and returning true reports it as
     * handled.
     */
    override fun openLink(data: String): Boolean {
        AppHelper.copyToClipboard(requireActivity(), data)
        return true
    }

    override fun onCloseClick() {
        requireActivity().supportFragmentManager.popBackStack()
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackScreen("bike.details")
    }

    override fun saveBike() {
        InternetCheck(object : InternetCheck.Callback {
            override fun onResult(isConnected: Boolean?) {
                // Both false and null count as offline.
                if (isConnected != true) {
                    activity?.let { AppHelper.showNoInternet(it) }
                } else {
                    binding?.let { binding ->
                        binding.setEditing(true)
                        binding.bikeNameInput?.text?.let {
                            presenter?.selectBike(it.toString().trim(), imageFile)
                        }
                    }
                    // The keyboard is hidden from whichever view has focus, and only on the online
                    // path.
                    val focusedView = activity?.currentFocus
                    focusedView?.let { view ->
                        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE)
                        if (imm is InputMethodManager) {
                            imm.hideSoftInputFromWindow(view.windowToken, 0)
                        }
                    }
                }
            }
        })
    }

    /**
     * The sheet opens only for the bike's owner while the view exists. Focus and keyboard are
     * cleared first.
     */
    override fun onPhotoRemoveClick() {
        val bikeSft = bike ?: return
        if (!bikeSft.isOwner) return
        val bindingSft = binding ?: return
        hideKeyboard()
        bindingSft.bikeNameInput.clearFocus()
        ContactDialog().showSheet(requireActivity(), bindingSft.actionsCard.card)
    }

    override fun onBikeUpdated(bike: Bike?) {
        binding?.setEditing(false)
        val dashboard = BikeDashboardFragment.get()
        // With a null bike or no dashboard instance, only editing is cleared.
        if (bike != null && dashboard != null) {
            dashboard.refreshBike(bike)
        }
    }

    /**
     * Save and discard are enabled only when the input is non-blank and its trimmed text differs
     * from the bound bike's name. For example, with name "Road", the input "Road " trims to equal
     * it and disables both.
     */
    class BikeNameWatcher(private val binding: BikeDetailsBinding,
                          private val fragment: BikeDetailsFragment) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
            val bikeName: Editable? = binding.bikeNameInput?.text
            // A null text skips this check and falls through to the comparison below.
            if (bikeName != null && (bikeName.isBlank() || bikeName.isEmpty())) {
                binding.saveButton.isEnabled = false
                binding.discardButton.isEnabled = false
                return
            }

            // If no bike is bound, its null name differs from any text, so both buttons are
            // enabled.
            binding.saveButton.isEnabled = fragment.bike?.name !=
                    fragment.binding?.bikeNameInput?.text.toString().trim()
            binding.discardButton.isEnabled = fragment.bike?.name !=
                    fragment.binding?.bikeNameInput?.text.toString().trim()
            // This is tracked on every non-blank change, including changes back to the original
            // name.
            Analytics.trackEvent(AnalyticsEvent.BIKE_NAME_CHANGED, emptyMap())
        }

    }

    // Keeps the name input within the width of its container (set only when it differs: setting
    // it lays the screen out again, whose layout pass would set it anew, endlessly)
    private fun limitCardWidth(binding: BikeDetailsBinding) {
        if (binding.bikeNameInput.maxWidth != binding.nameContainer.measuredWidth) binding.bikeNameInput.maxWidth = binding.nameContainer.measuredWidth
    }

    /**
     * A new photo enables both buttons whatever the name, then shows imageFile center-cropped.
     * Nothing happens once the view is gone.
     */
    private fun updateImagePreview() {
        val bindingSft = this.binding
        if (bindingSft == null) return
        bindingSft.saveButton.isEnabled = true
        bindingSft.discardButton.isEnabled = true
        Glide.with(requireContext()).load(imageFile).centerCrop().into(bindingSft.bikePhoto)
    }
}
