/*
 * Adds nothing to RegisterStepBinding except its layout. inflate builds the view with inflateStep
 * from fragment_bike_connect and wraps it, and bind wraps a view that was inflated elsewhere.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privalio.R;

/** Binding of layout fragment_bike_connect (the registration step parts, see RegisterStepBinding). */
public class FragmentBikeConnectBinding extends RegisterStepBinding {
    private FragmentBikeConnectBinding(View root) {
        super(root);
    }

    public static FragmentBikeConnectBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return bind(inflateStep(inflater, R.layout.fragment_bike_connect, parent, attachToParent));
    }

    public static FragmentBikeConnectBinding bind(View view) {
        return new FragmentBikeConnectBinding(view);
    }
}
