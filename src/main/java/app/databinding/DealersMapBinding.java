/*
 * Wraps the dealers_map layout: the MapView and a DealerHeaderBinding made from the included
 * binding_card view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mapbox.maps.MapView;

import app.ui.BikeCallback;
import com.privalio.R;

/** Binding of layout dealers_map: the dealers map, its header and the card container. */
public class DealersMapBinding extends BaseBinding {
    public final MapView mapView;
    public final DealerHeaderBinding bindingCard;
    private BikeCallback presenter;

    private DealersMapBinding(View root) {
        super(root);
        mapView = find(R.id.map_view);
        bindingCard = new DealerHeaderBinding(find(R.id.binding_card));
    }

    public static DealersMapBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return new DealersMapBinding(inflate(inflater, R.layout.dealers_map, parent, attach));
    }

    /**
     * Only stores the presenter; the header's close button is wired separately by calling
     * bindingCard.setOnCloseListener.
     */
    public void setPresenter(BikeCallback presenter) {
        this.presenter = presenter;
    }

    public BikeCallback getPresenter() {
        return presenter;
    }
}
