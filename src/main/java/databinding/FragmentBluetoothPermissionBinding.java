/*
 * Binding for the Bluetooth permission step. It adds no fields of its own and relies on
 * RegisterStepBinding for the shared step parts.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privalio.R;

/** Binding of layout fragment_bluetooth_permission (the registration step parts, see RegisterStepBinding). */
public class FragmentBluetoothPermissionBinding extends RegisterStepBinding {
    private FragmentBluetoothPermissionBinding(View root) {
        super(root);
    }

    public static FragmentBluetoothPermissionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates through inflateStep from RegisterStepBinding instead of the plain inflate
        // helper, then hands the resulting view to bind.
        return bind(inflateStep(inflater, R.layout.fragment_bluetooth_permission, parent, attachToParent));
    }

    /**
     * Wraps a view that is already inflated, without inflating it again.
     */
    public static FragmentBluetoothPermissionBinding bind(View view) {
        return new FragmentBluetoothPermissionBinding(view);
    }
}
