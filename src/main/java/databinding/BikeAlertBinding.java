/*
 * Wires the alert's back button once, in the constructor, to a FragmentListener that can be set or
 * replaced after inflation. The listener is looked up when the click happens, and while none is
 * set the click does nothing.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.databinding.BaseBinding;
import com.privalio.R;
import navigation.FragmentListener;

/** Binding of layout bike_alert: the disconnected-bike alert with its back button. */
public class BikeAlertBinding extends BaseBinding {
    private FragmentListener listener;

    private BikeAlertBinding(View root) {
        super(root);
        root.findViewById(R.id.alert_back).setOnClickListener(v -> {
            if (listener != null) listener.goBack();
        });
    }

    public FragmentListener getListener() {
        return listener;
    }

    public void setListener(FragmentListener listener) {
        this.listener = listener;
    }

    public static BikeAlertBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new BikeAlertBinding(inflate(inflater, R.layout.bike_alert, parent, attachToParent));
    }
}
