/*
 * Holds a notice card's title and description views and forwards a tap on its contact view to the
 * listener's showContactDialog. The click handler reads the listener field only when tapped, so
 * the listener can be set or replaced after construction.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import app.databinding.BaseBinding;
import com.privalio.R;
import listeners.BikeSelectionListener;

/** Binding of layout notice_card: a notice with a "contact us" button. */
public class NoticeCardBinding extends BaseBinding {
    public final View cardView;
    private final TextView titleText;
    private final TextView descriptionText;
    private BikeSelectionListener listener;

    NoticeCardBinding(View root) {
        super(root);
        cardView = root;
        titleText = find(R.id.notice_title);
        descriptionText = find(R.id.notice_description);
        // The contact view is needed only to attach this handler, so no field keeps it; taps
        // before setListener do nothing.
        root.findViewById(R.id.notice_contact).setOnClickListener(v -> {
            if (listener != null) listener.showContactDialog();
        });
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setDescription(String description) {
        descriptionText.setText(description);
    }

    public void setListener(BikeSelectionListener listener) {
        this.listener = listener;
    }
}
