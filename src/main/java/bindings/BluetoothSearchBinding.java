/*
 * Wraps the bluetooth_search layout: a percent label, the shared progress bar and two buttons
 * whose clicks go to a BluetoothSearchListener. The percent text and progress value are stored for
 * reading back and pushed into their views as soon as they are set.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privalio.R;

import listeners.BluetoothSearchListener;

/** Binding of layout bluetooth_search (BluetoothSearchFragment): the search and its progress. */
public class BluetoothSearchBinding extends CodeStepBinding {
    private final TextView percentText;
    private String percent;
    private Integer progressValue;

    private BluetoothSearchBinding(View root) {
        super(root);
        percentText = find(R.id.search_percent);
        // Both buttons read the handler per click and do nothing unless it is a
        // BluetoothSearchListener.
        find(R.id.bluetooth_search_button).setOnClickListener(v -> { if (listener() != null) listener().checkBluetoothPermission(); });
        find(R.id.bluetooth_connect_button).setOnClickListener(v -> { if (listener() != null) listener().openBluetoothConnect(); });
    }

    private BluetoothSearchListener listener() {
        return getHandler() instanceof BluetoothSearchListener ? (BluetoothSearchListener) getHandler() : null;
    }

    public static BluetoothSearchBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return bind(inflate(inflater, R.layout.bluetooth_search, parent, attachToParent));
    }

    public static BluetoothSearchBinding bind(View view) {
        return new BluetoothSearchBinding(view);
    }

    public String getPercent() { return percent; }

    public void setPercent(String percent) {
        this.percent = percent;
        percentText.setText(percent);
    }

    public Integer getProgressValue() { return progressValue; }

    public void setProgressValue(Integer value) {
        progressValue = value;
        // Needs the layout to contain loader_bar, since loader is null otherwise; a null value
        // shows the bar at 0 while getProgressValue still returns null.
        loader.progressBar.setProgress(value == null ? 0 : value);
    }
}
