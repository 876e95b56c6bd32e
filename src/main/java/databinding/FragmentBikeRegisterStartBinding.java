/*
 * Wraps the inflated fragment_bike_register_start layout and keeps its container view, which holds
 * the Bluetooth registration steps. The static inflate passes the parent and attach flag to the
 * inherited inflate helper and wraps the resulting root view.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.databinding.BaseBinding;
import com.privalio.R;

/** Binding of layout fragment_bike_register_start: the container of the Bluetooth steps. */
public class FragmentBikeRegisterStartBinding extends BaseBinding {
    public final View container;

    private FragmentBikeRegisterStartBinding(View root) {
        super(root);
        // Looked up once in the constructor, so the field stays fixed for the binding's life.
        container = find(R.id.container);
    }

    public static FragmentBikeRegisterStartBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new FragmentBikeRegisterStartBinding(inflate(inflater, R.layout.fragment_bike_register_start, parent, attachToParent));
    }
}
