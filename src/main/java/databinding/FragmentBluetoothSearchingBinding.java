/*
 * Binding for the Bluetooth searching step. It adds no fields of its own and relies on
 * RegisterStepBinding for the shared step parts.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privalio.R;

/** Binding of layout fragment_bluetooth_searching (the registration step parts, see RegisterStepBinding). */
public class FragmentBluetoothSearchingBinding extends RegisterStepBinding {
    private FragmentBluetoothSearchingBinding(View root) {
        super(root);
    }

    public static FragmentBluetoothSearchingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates through inflateStep from RegisterStepBinding instead of the plain inflate
        // helper, then hands the resulting view to bind.
        return bind(inflateStep(inflater, R.layout.fragment_bluetooth_searching, parent, attachToParent));
    }

    /**
     * Wraps a view that is already inflated, without inflating it again.
     */
    public static FragmentBluetoothSearchingBinding bind(View view) {
        return new FragmentBluetoothSearchingBinding(view);
    }
}
