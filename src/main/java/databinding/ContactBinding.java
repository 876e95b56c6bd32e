package databinding;

import android.view.View;

import app.databinding.BaseBinding;
import bikeview.EvtaVelView;
import com.privalio.R;

/** Binding of layout contact (included by activity_dashboard): the "contact us" card. */
public class ContactBinding extends BaseBinding {
    public final View contactContainer;
    private final View closeButton;

    ContactBinding(View root) {
        super(root);
        contactContainer = find(R.id.contact_container);
        closeButton = find(R.id.contact_close);
    }

    /** The card's close button goes to the dashboard, which hides the card. */
    public void bind(EvtaVelView host) {
        closeButton.setOnClickListener(v -> host.onContactShow());
    }
}
