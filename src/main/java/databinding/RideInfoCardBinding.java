/*
 * Wraps the ride list's info card. The root view must itself be a CardView, or the cast in the
 * constructor throws ClassCastException.
 */
package databinding;

import android.view.View;

import androidx.cardview.widget.CardView;

import app.databinding.BaseBinding;

/** Binding of layout ride_info_card: the ride list's info card. */
public class RideInfoCardBinding extends BaseBinding {
    public final CardView card;

    protected RideInfoCardBinding(View root) {
        super(root);
        card = (CardView) root;
    }

    public static RideInfoCardBinding bind(View view) {
        return new RideInfoCardBinding(view);
    }
}
