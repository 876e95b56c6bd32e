/*
 * Holds the camera screen's views and routes its button clicks to the lifecycle owner, by checking
 * which callback interface that owner implements. The click listeners are attached in the
 * constructor but read the owner field only when clicked, so setLifecycleOwner must run before any
 * click has an effect. setPreviewShown switches the labels and the shutter between taking a photo
 * and reviewing it. setLoading shows or hides the loading view, and both setters keep a flag for
 * their getters.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.privalio.R;

import app.daltemex.CameraPreview;
import app.databinding.BaseBinding;
import app.ui.BikeCallback;
import contract.CameraListener;

/**
 * Binding of layout fragment_camera (CameraFragment); the buttons go to the lifecycle owner, the
 * screen. Before a photo is taken: gallery, shutter and torch; with the photo shown: retake and
 * use photo.
 */
public class FragmentCameraBinding extends BaseBinding {
    public final Header header;
    public final CameraPreview previewView;
    public final ImageView previewImage;
    public final Button captureButton;
    private final Button cancelButton;
    private final View shutterButton;
    private final View loading;
    /**
     * The binding keeps its own copy, besides passing it to the base class, so the click lambdas
     * can test it against BikeCallback and CameraListener.
     */
    private LifecycleOwner owner;
    private boolean previewShown;
    private boolean loadingShown;

    private FragmentCameraBinding(View root) {
        super(root);
        header = new Header(find(R.id.camera_title));
        previewView = find(R.id.preview_view);
        previewImage = find(R.id.preview_image);
        captureButton = find(R.id.capture_button);
        cancelButton = find(R.id.cancel_button);
        shutterButton = find(R.id.shutter_button);
        loading = find(R.id.camera_loading);
        // Each lambda checks the owner's type when clicked. A null owner fails instanceof, so a
        // click before setLifecycleOwner does nothing.
        captureButton.setOnClickListener(v -> { if (owner instanceof BikeCallback) ((BikeCallback) owner).onCaptureClicked(); });
        cancelButton.setOnClickListener(v -> { if (owner instanceof BikeCallback) ((BikeCallback) owner).onCancelClicked(); });
        find(R.id.camera_close).setOnClickListener(v -> { if (owner instanceof BikeCallback) ((BikeCallback) owner).onClose(); });
        // The shutter goes to CameraListener rather than BikeCallback, so the owner must implement
        // both interfaces for every button to respond.
        shutterButton.setOnClickListener(v -> { if (owner instanceof CameraListener) ((CameraListener) owner).prepareImageCapture(); });
    }

    public static FragmentCameraBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return bind(inflate(inflater, R.layout.fragment_camera, parent, attachToParent));
    }

    public static FragmentCameraBinding bind(View view) {
        return new FragmentCameraBinding(view);
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner owner) {
        // The inherited handling runs first; the local copy then feeds the click lambdas.
        super.setLifecycleOwner(owner);
        this.owner = owner;
    }

    public boolean isPreviewShown() { return previewShown; }

    public boolean getPreviewShown() { return previewShown; }

    /**
     * With true, the capture button reads use photo, cancel reads retake and the shutter is
     * removed. With false, the earlier labels return, the shutter shows and the preview image is
     * hidden. Making the image visible on true is left to the caller, because this method never
     * does it.
     */
    public void setPreviewShown(boolean shown) {
        previewShown = shown;
        captureButton.setText(shown ? R.string.camera_use_photo : R.string.register_torch);
        cancelButton.setText(shown ? R.string.camera_retake : R.string.camera_gallery);
        shutterButton.setVisibility(shown ? View.GONE : View.VISIBLE);
        if (!shown) previewImage.setVisibility(View.GONE);
    }

    public boolean isLoading() { return loadingShown; }

    /**
     * The flag mirrors the view's visibility, so isLoading answers without reading the view.
     */
    public void setLoading(boolean shown) {
        loadingShown = shown;
        loading.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /** The title line. */
    public static class Header {
        private final TextView title;
        /**
         * Kept for callers to read back; nothing in Header acts on it.
         */
        private LifecycleOwner lifecycleOwner;

        Header(TextView title) { this.title = title; }

        public void setTitle(String text) { title.setText(text); }
        /**
         * Reads the text from the view, so the result also reflects text set on the TextView
         * directly.
         */
        public String getTitle() { return title.getText().toString(); }
        public void setLifecycleOwner(LifecycleOwner owner) { lifecycleOwner = owner; }
        public LifecycleOwner getLifecycleOwner() { return lifecycleOwner; }
    }
}
