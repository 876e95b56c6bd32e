/*
 * Binds the IMEI step of registration: navigation and progress parts, a title, a bike image, two
 * animations, and scan and next buttons. Both buttons forward to a BikeTypeListener that is read
 * at click time, so a click while no listener is set is ignored. setSubBrand decides whether the
 * next button shows, and setStepper decides whether the progress part shows. Each setter also
 * keeps its flag for the getter.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.privalio.R;

import app.databinding.BaseBinding;
import listener.BikeTypeListener;

/** Binding of layout imei (ImeiFragment): where the IMEI is on the bike, scan it or go on. */
public class ImeiBinding extends BaseBinding {
    public final RegNavBinding regNav;
    public final RegNavBinding.ImeiProgressBinding imeiProgress;
    public final RegNavBinding.TitleBinding nameScreenDescription;
    public final ImageView bikeImage;
    public final LottieAnimationView bikeAnimation;
    public final LottieAnimationView bikeAnimationNew;
    private final View nextButton;
    private BikeTypeListener listener;
    private boolean subBrand;
    private boolean stepper;

    private ImeiBinding(View root) {
        super(root);
        // RegNavBinding and ImeiProgressBinding are given the whole root, not a child view, so
        // they share this layout's view tree.
        regNav = new RegNavBinding(root);
        imeiProgress = new RegNavBinding.ImeiProgressBinding(root);
        // TitleBinding, by contrast, wraps the one child found by this id.
        nameScreenDescription = new RegNavBinding.TitleBinding(find(R.id.name_screen_title));
        bikeImage = find(R.id.bike_image);
        bikeAnimation = find(R.id.bike_animation);
        bikeAnimationNew = find(R.id.bike_animation_new);
        nextButton = find(R.id.imei_next_button);
        // The null check lets clicks that arrive before setListener pass harmlessly.
        find(R.id.imei_scan_button).setOnClickListener(v -> { if (listener != null) listener.startScanner(); });
        nextButton.setOnClickListener(v -> { if (listener != null) listener.openNextStep(); });
    }

    public static ImeiBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return bind(inflate(inflater, R.layout.imei, parent, attachToParent));
    }

    public static ImeiBinding bind(View view) {
        return new ImeiBinding(view);
    }

    public void setListener(BikeTypeListener listener) { this.listener = listener; }
    public BikeTypeListener getListener() { return listener; }

    /** Riders of a sub-brand see the second-factor hint and go on themselves (next). */
    public void setSubBrand(boolean subBrand) {
        this.subBrand = subBrand;
        // The next button's visibility follows the flag: shown for a sub-brand, gone otherwise.
        nextButton.setVisibility(subBrand ? View.VISIBLE : View.GONE);
    }

    public boolean getSubBrand() { return subBrand; }

    public void setStepper(boolean stepper) {
        this.stepper = stepper;
        // Hides or shows the whole progress part through its root view.
        imeiProgress.root.setVisibility(stepper ? View.VISIBLE : View.GONE);
    }

    public boolean getStepper() { return stepper; }
}
