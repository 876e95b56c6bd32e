/*
 * Binds the item_on_boarding layout: it inflates the layout through BaseBinding, then looks up the
 * indicator, title, image and description views once in the constructor. The constructor is
 * private, so the static inflate is the only way to get a binding; parent and attach are passed on
 * to BaseBinding's inflate.
 */
package app.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.databinding.BaseBinding;
import com.privalio.R;
import com.privalio.customviews.IndicatorView;

/** Binding of layout item_on_boarding: one welcome page of the location history. */
public class ItemOnBoardingBinding extends BaseBinding {
    public final IndicatorView indicator;
    public final TextView title;
    public final ImageView image;
    public final TextView description;

    private ItemOnBoardingBinding(View root) {
        super(root);
        indicator = find(R.id.on_boarding_indicator);
        title = find(R.id.on_boarding_title);
        image = find(R.id.on_boarding_image);
        description = find(R.id.on_boarding_description);
    }

    public static ItemOnBoardingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return new ItemOnBoardingBinding(inflate(inflater, R.layout.item_on_boarding, parent, attach));
    }
}
