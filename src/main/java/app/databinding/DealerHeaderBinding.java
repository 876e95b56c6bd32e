/*
 * Holds a title and a close button for a header included in other layouts. DealerDetailBinding and
 * DealersMapBinding build it from their included views, and setOnCloseListener makes the close
 * button call popBack on the given listener.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import app.ui.BikeCallback;
import com.privalio.R;

/** Binding of layout dealer_header: a title and a close button that goes back. */
public class DealerHeaderBinding extends BaseBinding {
    private final TextView title;
    private final View closeButton;
    private BikeCallback onCloseListener;

    DealerHeaderBinding(View root) {
        super(root);
        title = find(R.id.dealer_header_title);
        closeButton = find(R.id.dealer_close_button);
    }

    public void setOnCloseListener(BikeCallback onCloseListener) {
        this.onCloseListener = onCloseListener;
        // The lambda captures the parameter, so a later call replaces the close handler.
        closeButton.setOnClickListener(v -> onCloseListener.popBack());
    }

    public BikeCallback getOnCloseListener() {
        return onCloseListener;
    }

    public void setTitle(String text) {
        title.setText(text);
    }
}
