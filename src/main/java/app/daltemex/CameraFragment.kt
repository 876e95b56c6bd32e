/*
 * Captures a photo with CameraX or picks one from the gallery, then reports a string for it
 * through PhotoCallback. onCreate asks for camera permission; if granted, startCamera binds a
 * back-camera preview and an ImageCapture to this fragment's lifecycle, and if denied, the
 * fragment pops. prepareImageCapture saves a JPEG to a timestamped file and shows it as a preview.
 * Pressing capture while the preview is shown uploads that file through Uploader, whose
 * onUploadSuccess and onError clear the loading state and pass the download URL to the callback.
 * Cancel with no preview goes to the gallery instead, where the resolved local path is handed to
 * the callback without any upload. Callers set the callback and finishOnEmpty before the fragment
 * is shown.
 */
package app.daltemex

import databinding.FragmentCameraBinding
import android.Manifest
import android.annotation.SuppressLint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.privalio.conneqtcore.R
import com.privalio.ctkit.sdk.data.UploadedFile
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import base.BaseFragment
import contract.CameraListener
import contract.PhotoCallback
import presenter.Uploader
import app.ui.BikeCallback
import app.subscription.UriPathResolver
import logging.Logger
import notifier.BleNotifier
import analytics.Analytics

class CameraFragment : BaseFragment<Any?>(), CameraListener, BikeCallback {

    /**
     * When true, the fragment pops itself after a successful upload, or at capture time when no
     * callback is set.
     */
    private var finishOnEmpty = true
    private var uploader: Uploader? = null

    /**
     * Receives either the uploaded file's download URL or, on the gallery path, a local file path.
     */
    private var callback: PhotoCallback? = null
    private var binding: FragmentCameraBinding? = null

    private var imageCapture: ImageCapture? = null
    private var cameraControl: CameraControl? = null
    private lateinit var cameraExecutor: ExecutorService
    /**
     * Only toggled between OFF and ON. It feeds the ImageCapture flash mode once, when startCamera
     * builds it, and the torch on every toggle.
     */
    private var flashMode = ImageCapture.FLASH_MODE_OFF
    private var cameraProvider: ProcessCameraProvider? = null

    private var mediaDir: File? = null
    /**
     * Set on each prepareImageCapture and cleared by resetCaptureState; onPhotoTaken and
     * onImageSaved read it at call time.
     */
    private var photoFile: File? = null

    /**
     * All three launchers are created as field initializers, because the Activity Result API
     * requires registration before the fragment is created.
     */
    private val cameraPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted: Boolean -> onCameraPermissionResult(granted) }

    private val storagePermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted: Boolean -> onStoragePermissionResult(granted) }

    /**
     * GetContent delivers null when the user backs out of the picker.
     */
    private var galleryLauncher = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri: Uri? -> onGalleryResult(uri) }

    companion object {
        /**
         * A null title is stored under "cameratitle" and later falls back to the snapshot string.
         */
        fun newInstance(title: String? = null): CameraFragment = CameraFragment().apply {
            arguments = Bundle().apply { putString("cameratitle", title) }
        }
    }

    fun getPhotoFile() = photoFile

    /**
     * Uses a cam_name folder in the first external media dir and falls back to filesDir when there
     * is none or the folder could not be created.
     */
    private fun getOutputDirectory(): File {
        val mediaDir = requireActivity().externalMediaDirs.firstOrNull()?.let {
            File(it, resources.getString(com.privalio.conneqtcore.R.string.cam_name)).apply { mkdirs() }
        }
        return if (mediaDir != null && mediaDir.exists()) mediaDir else requireActivity().filesDir
    }
    /**
     * Returns null when the Pictures/MyApp folder cannot be created; a null result makes
     * prepareImageCapture do nothing. File names follow IMG_yyyyMMdd_HHmmss.jpg.
     */
    private fun createImageFile(): File? {
        val storageDir = File(requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MyApp")
        if (!storageDir.exists()) {
            if (!storageDir.mkdirs()) {
                return null
            }
        }
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        return File(storageDir.path + File.separator + "IMG_" + timeStamp + ".jpg")
    }

    fun setFinishOnEmpty(finish: Boolean) {
        this.finishOnEmpty = finish
    }

    fun setCallback(callback: PhotoCallback?) {
        this.callback = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Analytics.screen("camera")
        // The permission is requested before the view exists; startCamera's listener later reads
        // the binding on the main executor.
        cameraPermissionLauncher.launch(Manifest.permission.CAMERA)

        mediaDir = getOutputDirectory()
        // Shut down in onDestroy.
        cameraExecutor = Executors.newSingleThreadExecutor()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentCameraBinding.inflate(inflater, container, false).apply {
            lifecycleOwner = this@CameraFragment
        }
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        uploader = Uploader().apply { attach(this@CameraFragment) }

        binding?.apply {
            header.lifecycleOwner = this@CameraFragment
            // Bundle.getString with a default also returns the default for an explicitly null
            // title; the elvis handles missing arguments.
            header.title = arguments?.getString("cameratitle", getString(R.string.snapshot)) ?: getString(R.string.snapshot)
            captureButton.isEnabled = true
        }
    }

    // region Permission Callback Methods
    private fun onCameraPermissionResult(granted: Boolean) {
        if (granted) {
            startCamera()
        } else {
            // Denying camera access leaves the screen unusable, so the fragment is popped.
            requireActivity().supportFragmentManager.popBackStack()
        }
    }

    private fun onStoragePermissionResult(granted: Boolean) {
        if (granted) {
            binding?.let {
                // The picker is launched only while the view binding exists.
                galleryLauncher.launch("image/*")
            }
        } else {
            requireActivity().supportFragmentManager.popBackStack()
        }
    }

    private fun onGalleryResult(uri: Uri?) {
        // The fragment pops before the result is delivered. If the resolver returns no path, the
        // callback is not called.
        requireActivity().supportFragmentManager.popBackStack()
        uri?.let {
            val path: String? = UriPathResolver().getFilePath(requireContext(), it)
            path?.let {
                callback?.onImageUrl(it)
            }
        }
    }
    // endregion

    // region BikeCallback Implementation
    override fun onCaptureClicked() {
        binding?.let {
            // The capture button does two jobs. With a preview shown, it confirms the photo,
            // disables itself and shows loading until onError or onUploadSuccess. Without a
            // preview, it toggles the flash.
            if (it.isPreviewShown) {
                onPhotoTaken()
                it.captureButton.isEnabled = false
                it.isLoading = true
            } else {
                toggleFlash()
            }
        }
    }

    override fun onCancelClicked() {
        // The check is against false explicitly, so a null binding falls through to
        // resetCaptureState rather than to the gallery.
        if (binding?.isPreviewShown == false) {
            requestStoragePermission()
        } else {
            resetCaptureState()
        }
    }

    override fun onClose() {
        requireActivity().supportFragmentManager.popBackStack()
    }
    // endregion

    // region Photo Handling Methods
    private fun resetCaptureState() {
        binding?.previewShown = false
        photoFile = null
    }

    private fun toggleFlash() {
        // Any mode other than OFF or ON, such as AUTO, is left unchanged.
        flashMode = when (flashMode) {
            ImageCapture.FLASH_MODE_OFF -> ImageCapture.FLASH_MODE_ON
            ImageCapture.FLASH_MODE_ON -> ImageCapture.FLASH_MODE_OFF
            else -> flashMode
        }
        // ImageCapture keeps the flash mode it was built with, so after startCamera a toggle
        // changes only the torch.
        cameraControl?.enableTorch(flashMode == ImageCapture.FLASH_MODE_ON)
    }

    /**
     * Does nothing if createImageFile returned null. The save callbacks run on the main executor,
     * so the preview update happens on the UI thread.
     */
    override fun prepareImageCapture() {
        photoFile = createImageFile()

        val outputOptions = photoFile?.let { ImageCapture.OutputFileOptions.Builder(it).build() }
        outputOptions?.let {
            imageCapture?.takePicture(it, ContextCompat.getMainExecutor(requireContext()),
                object : ImageCapture.OnImageSavedCallback {
                    // A failed save only logs and shows the error; photoFile still points at the
                    // intended file and no preview appears.
                    override fun onError(exc: ImageCaptureException) {
                        Logger.error(exc)
                        BleNotifier.show(requireContext(), exc)
                    }

                    override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                        // Reads photoFile again instead of using the output, so a reset before the
                        // save finishes means no preview.
                        getPhotoFile()?.let { showPhotoPreview(it) }
                    }
                })
        }
    }

    private fun uploadPickedUri(uri: Uri) {
        // Checks run in order. With no callback, the fragment at most pops itself and uploads
        // nothing. If the activity is finishing, nothing happens. Otherwise, loading is shown and
        // the resolved file is uploaded.
        when {
            callback == null -> if (finishOnEmpty) {
                requireActivity().supportFragmentManager.popBackStack()
            }
            requireActivity().isFinishing -> Unit
            else -> {
                binding?.isLoading = true
                val filePath: String? = UriPathResolver().getFilePath(requireContext(), uri)
                filePath?.let {
                    uploader?.upload(File(it))
                }
            }
        }
    }

    private fun showPhotoPreview(photo: File) {
        binding?.let {
            it.previewShown = true
            // previewImage is nullable in the binding, so the preview is skipped when it is
            // absent.
            it.previewImage?.apply {
                visibility = View.VISIBLE
                Glide.with(requireContext()).asBitmap().load(photo).into(this)
            }
        }
    }

    private fun onPhotoTaken() {
        val uri = photoFile?.let { Uri.fromFile(it) }
        uri?.let { uploadPickedUri(it) }
        Logger.info("Photo capture succeeded: $uri")
    }
    // endregion

    // region Permission Request Methods
    private fun requestStoragePermission() {
        // Below API 33 (TIRAMISU) the broad storage read permission is requested; from 33 on, the
        // image-only media permission is requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            storagePermissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
        } else {
            storagePermissionLauncher.launch(Manifest.permission.READ_MEDIA_IMAGES)
        }
    }
    // endregion

    @SuppressLint("RestrictedApi")
    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())
        cameraProviderFuture.addListener(
            {
                // get() does not block here, because the listener runs only after the future has
                // completed.
                cameraProvider = cameraProviderFuture.get()

                val preview = Preview.Builder().build().apply {
                    // If the view is already gone, the surface provider is null and the preview
                    // shows nothing.
                    setSurfaceProvider(binding?.previewView?.surfaceProvider)
                }

                val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

                // The target rotation is fixed at ROTATION_90 whatever the device orientation, and
                // the flash uses the current flashMode.
                imageCapture = ImageCapture.Builder()
                    .setTargetRotation(Surface.ROTATION_90)
                    .setFlashMode(flashMode)
                    .build()

                try {
                    // Unbinding first means a repeated startCamera does not leave earlier use
                    // cases bound.
                    cameraProvider?.unbindAll()
                    // Binding to this fragment ties the camera's start and stop to the fragment's
                    // lifecycle. If binding fails, cameraControl stays null and toggleFlash has no
                    // effect.
                    val camera = cameraProvider?.bindToLifecycle(
                        this,
                        cameraSelector,
                        preview,
                        imageCapture
                    )
                    cameraControl = camera?.cameraControl
                } catch (exc: Exception) {
                    Logger.error(exc)
                    BleNotifier.show(requireContext(), exc)
                }
        }, ContextCompat.getMainExecutor(requireContext()))
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Clears loading and re-enables capture so the user can retry; the preview stays shown.
     */
    override fun onError(obj: Any) {
        binding?.let {
            it.isLoading = false
            it.captureButton.isEnabled = true
        }
    }

    override fun onUploadSuccess(uploadedFile: UploadedFile) {
        binding?.let {
            it.isLoading = false
        }
        // popBackStack is asynchronous, so the callback below still runs after the pop is
        // requested. A null downloadUrl skips the callback.
        if (finishOnEmpty) {
            requireActivity().supportFragmentManager.popBackStack()
        }
        uploadedFile.downloadUrl?.let { callback?.onImageUrl(it) }
    }
}
