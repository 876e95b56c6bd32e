package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.bike.assistance.AssistanceView;
import com.mapbox.maps.MapView;
import com.privalio.R;

/**
 * Binding of layout assistance: the toolbar, the map of the bike, its address and frame number,
 * and the button that calls the alarm number (the callback's showToast).
 */
public class AssistanceBinding extends BaseBinding {
    public final Toolbar toolbar;
    public final MapView map;
    public final TextView addressText;
    public final TextView frameNumberText;
    private AssistanceView callback;

    private AssistanceBinding(View root) {
        super(root);
        toolbar = new Toolbar(find(R.id.assistance_back));
        map = find(R.id.assistance_map);
        addressText = find(R.id.address_text);
        frameNumberText = find(R.id.frame_number_text);
        find(R.id.assistance_call).setOnClickListener(v -> { if (callback != null) callback.showToast(); });
    }

    public void setCallback(AssistanceView callback) {
        this.callback = callback;
    }

    public AssistanceView getCallback() {
        return callback;
    }

    public static AssistanceBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new AssistanceBinding(inflate(inflater, R.layout.assistance, parent, attachToParent));
    }

    /** The toolbar's back button closes the screen. */
    public static class Toolbar {
        private AssistanceView listener;

        Toolbar(View back) {
            back.setOnClickListener(v -> { if (listener != null) listener.closeScreen(); });
        }

        public void setListener(AssistanceView listener) {
            this.listener = listener;
        }
    }
}
