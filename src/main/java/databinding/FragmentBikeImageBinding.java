/*
 * Binds the bike photo step: a take-picture button, a skip button and a step progress of three
 * bars. The buttons take no listener of their own. They go to the lifecycle owner set through
 * setLifecycleOwner, and only when that owner implements BikeImageView. setRegistration shows the
 * progress during registration and hides it otherwise.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.lifecycle.LifecycleOwner;

import com.privalio.R;

import app.databinding.BaseBinding;
import contract.BikeImageView;

/**
 * Binding of layout fragment_bike_image (BikeImageFragment): take a photo or skip; the buttons go to
 * the lifecycle owner, the screen. In the registration the step progress shows.
 */
public class FragmentBikeImageBinding extends BaseBinding {
    public final StepProgress progress;
    private LifecycleOwner owner;
    private boolean registration;

    private FragmentBikeImageBinding(View root) {
        super(root);
        progress = new StepProgress(root);
        // Until setLifecycleOwner is called, or when the owner is not a BikeImageView, a tap is
        // dropped.
        find(R.id.take_picture_button).setOnClickListener(v -> { if (owner instanceof BikeImageView) ((BikeImageView) owner).onTakePicture(); });
        find(R.id.skip_picture_button).setOnClickListener(v -> { if (owner instanceof BikeImageView) ((BikeImageView) owner).onSkipPicture(); });
    }

    public static FragmentBikeImageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return bind(inflate(inflater, R.layout.fragment_bike_image, parent, attachToParent));
    }

    public static FragmentBikeImageBinding bind(View view) {
        return new FragmentBikeImageBinding(view);
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner owner) {
        // The owner is also kept here because the buttons cast it at the moment they are tapped.
        super.setLifecycleOwner(owner);
        this.owner = owner;
    }

    public void setRegistration(boolean registration) {
        this.registration = registration;
        progress.root.setVisibility(registration ? View.VISIBLE : View.GONE);
    }

    public boolean getRegistration() { return registration; }

    public static class StepProgress {
        public final View root;
        public final ProgressBar first;
        public final ProgressBar second;
        public final ProgressBar third;

        /**
         * The progress row is found by its own id, while its three bars are looked up from the
         * whole layout root, not from that row.
         */
        StepProgress(View root) {
            this.root = root.findViewById(R.id.bike_image_progress);
            first = root.findViewById(R.id.progress_first);
            second = root.findViewById(R.id.progress_second);
            third = root.findViewById(R.id.progress_third);
        }
    }
}
