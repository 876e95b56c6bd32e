/*
 * Binds the ride list screen: a header, a content area, an info card, a placeholder ride and the
 * recycler view of rides. setShowPlaceholder switches between the placeholder and the list. The
 * listener is only stored and returned here.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.databinding.BaseBinding;
import com.privalio.R;
import listeners.RideListView;

/** Binding of layout ride_list: the rides with month headers, or a placeholder ride. */
public class RideListBinding extends BaseBinding {
    public final RideHeaderBinding header;
    public final View contentLayout;
    public final RideInfoCardBinding infoCard;
    public final RidePlaceholderBinding placeholderRide;
    public final RecyclerView rideRecyclerView;
    private boolean showPlaceholder;
    private RideListView listener;

    protected RideListBinding(View root) {
        super(root);
        header = RideHeaderBinding.bind(find(R.id.header));
        contentLayout = find(R.id.contentLayout);
        infoCard = RideInfoCardBinding.bind(find(R.id.infoCard));
        placeholderRide = RidePlaceholderBinding.bind(find(R.id.placeholderRide));
        rideRecyclerView = find(R.id.rideRecyclerView);
    }

    public void setShowPlaceholder(boolean showPlaceholder) {
        this.showPlaceholder = showPlaceholder;
        // Both visibilities change together: true shows the placeholder and sets the list GONE,
        // and false does the reverse. Until the first call, both views keep what the layout sets,
        // and the field reads false.
        placeholderRide.getRoot().setVisibility(showPlaceholder ? View.VISIBLE : View.GONE);
        rideRecyclerView.setVisibility(showPlaceholder ? View.GONE : View.VISIBLE);
    }

    public boolean getShowPlaceholder() {
        return showPlaceholder;
    }

    public void setListener(RideListView listener) {
        this.listener = listener;
    }

    public RideListView getListener() {
        return listener;
    }

    public static RideListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new RideListBinding(inflate(inflater, R.layout.ride_list, parent, attachToParent));
    }
}
