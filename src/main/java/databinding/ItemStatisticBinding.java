/*
 * Binds one activity row: title, date and message texts and a dismiss button. The fields are
 * public for callers to fill and wire, and the binding adds no behaviour of its own.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.databinding.BaseBinding;
import com.privalio.R;

/** Binding of layout item_statistic: one activity of the activity centre. */
public class ItemStatisticBinding extends BaseBinding {
    public final TextView titleText;
    public final TextView dateText;
    public final TextView messageText;
    public final Button dismissButton;

    private ItemStatisticBinding(View root) {
        super(root);
        titleText = find(R.id.title_text);
        dateText = find(R.id.date_text);
        messageText = find(R.id.message_text);
        dismissButton = find(R.id.dismiss_button);
    }

    public static ItemStatisticBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // inflate delegates to bind, so both ways of making the binding share one constructor
        // path.
        return bind(inflate(inflater, R.layout.item_statistic, parent, attachToParent));
    }

    /**
     * Wraps a view that is already inflated, without inflating it again.
     */
    public static ItemStatisticBinding bind(View view) {
        return new ItemStatisticBinding(view);
    }
}
