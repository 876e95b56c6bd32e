/*
 * Groups the two row bindings of the ride detail: a warning row exposing its text view, and an
 * info row whose button forwards taps to a RideActionListener. RideDetailBinding binds both from
 * views it finds and sets the warning row's visibility.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.databinding.BaseBinding;
import com.privalio.R;
import listener.RideActionListener;

/** Bindings of the ride details' rows: ride_warning_row and ride_info_row. */
public final class RideRowBindings {
    /**
     * The private constructor keeps the holder class from being instantiated elsewhere; only its
     * nested classes are used.
     */
    private RideRowBindings() {
    }

    /** The warning of a short or incomplete ride. */
    public static class RideWarningRowBinding extends BaseBinding {
        public final TextView warningText;

        protected RideWarningRowBinding(View root) {
            super(root);
            warningText = find(R.id.warningText);
        }

        public static RideWarningRowBinding bind(View view) {
            return new RideWarningRowBinding(view);
        }
    }

    /** The info button: it explains who may change the ride. */
    public static class RideInfoRowBinding extends BaseBinding {
        public final Button infoButton;
        private RideActionListener listener;

        protected RideInfoRowBinding(View root) {
            super(root);
            infoButton = find(R.id.infoButton);
            infoButton.setOnClickListener(v -> {
                // The tap is reported as onDeleteRide, and only while a listener is set; taps
                // before setListener are ignored.
                if (listener != null) listener.onDeleteRide();
            });
        }

        public void setListener(RideActionListener listener) {
            this.listener = listener;
        }

        public RideActionListener getListener() {
            return listener;
        }

        public static RideInfoRowBinding bind(View view) {
            return new RideInfoRowBinding(view);
        }
    }
}
