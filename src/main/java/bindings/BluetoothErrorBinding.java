/*
 * Wraps the bluetooth_error layout, whose enable and search buttons go to a
 * BluetoothErrorListener.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privalio.R;

import listeners.BluetoothErrorListener;

/** Binding of layout bluetooth_error (BluetoothErrorFragment): its buttons go to the status handler. */
public class BluetoothErrorBinding extends CodeStepBinding {

    private BluetoothErrorBinding(View root) {
        super(root);
        find(R.id.bluetooth_enable_button).setOnClickListener(v -> { if (listener() != null) listener().requestBluetoothEnable(); });
        find(R.id.bluetooth_search_button).setOnClickListener(v -> { if (listener() != null) listener().openBluetoothSearch(); });
    }

    private BluetoothErrorListener listener() {
        // Reads the handler set through status.setHandler, not the binding's own handler, so a
        // listener passed only to setHandler never gets these clicks; a handler of any other type
        // makes both clicks do nothing.
        return status.getHandler() instanceof BluetoothErrorListener ? (BluetoothErrorListener) status.getHandler() : null;
    }

    public static BluetoothErrorBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return bind(inflate(inflater, R.layout.bluetooth_error, parent, attachToParent));
    }

    public static BluetoothErrorBinding bind(View view) {
        return new BluetoothErrorBinding(view);
    }
}
