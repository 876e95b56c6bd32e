/*
 * Binds a header with a back button, a title and an action button that stays hidden until it has
 * text. Back taps call goBack on a BikeCallback read at tap time.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.databinding.BaseBinding;
import app.ui.BikeCallback;
import com.privalio.R;

/** Binding of layout ride_header: back, title and an action button. */
public class RideHeaderBinding extends BaseBinding {
    public final Button backButton;
    public final TextView titleText;
    public final Button actionButton;
    private BikeCallback listener;

    protected RideHeaderBinding(View root) {
        super(root);
        backButton = find(R.id.backButton);
        titleText = find(R.id.titleText);
        actionButton = find(R.id.actionButton);
        // Starts hidden; only setActionText with non-null text shows it.
        actionButton.setVisibility(View.GONE);
        // RideDetailBinding later sets its own click listener on this button, which replaces this
        // handler on that screen.
        backButton.setOnClickListener(v -> {
            if (listener != null) listener.goBack();
        });
    }

    public void setListener(BikeCallback listener) {
        this.listener = listener;
    }

    public BikeCallback getListener() {
        return listener;
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setActionText(String text) {
        actionButton.setText(text);
        // Only null hides the button; an empty string shows an empty button.
        actionButton.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    public static RideHeaderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return bind(inflate(inflater, R.layout.ride_header, parent, attachToParent));
    }

    public static RideHeaderBinding bind(View view) {
        return new RideHeaderBinding(view);
    }
}
