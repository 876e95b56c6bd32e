/*
 * Binding for the Bluetooth search result step. It adds no fields of its own and relies on
 * RegisterStepBinding for the shared step parts.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privalio.R;

/** Binding of layout fragment_bluetooth_search_result (the registration step parts, see RegisterStepBinding). */
public class FragmentBluetoothSearchResultBinding extends RegisterStepBinding {
    private FragmentBluetoothSearchResultBinding(View root) {
        super(root);
    }

    public static FragmentBluetoothSearchResultBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates through inflateStep from RegisterStepBinding instead of the plain inflate
        // helper, then hands the resulting view to bind.
        return bind(inflateStep(inflater, R.layout.fragment_bluetooth_search_result, parent, attachToParent));
    }

    /**
     * Wraps a view that is already inflated, without inflating it again.
     */
    public static FragmentBluetoothSearchResultBinding bind(View view) {
        return new FragmentBluetoothSearchResultBinding(view);
    }
}
