/*
 * Holds the four views of the location_time layout as final fields, bound once in the private
 * constructor, so inflate is the only way to get one.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.privalio.R;

/** Binding of layout location_time: the map's info window with a bike's name, time and date. */
public class LocationTimeBinding extends BaseBinding {
    public final TextView bikeNameText;
    public final TextView timeText;
    public final TextView dateText;
    public final View spacer;

    private LocationTimeBinding(View root) {
        super(root);
        bikeNameText = find(R.id.bike_name_text);
        timeText = find(R.id.time_text);
        dateText = find(R.id.date_text);
        spacer = find(R.id.spacer);
    }

    public static LocationTimeBinding inflate(LayoutInflater inflater) {
        // With a null root and attach false, the inflater does not apply the root's layout_
        // parameters, and the caller places the returned root itself.
        return new LocationTimeBinding(inflater.inflate(R.layout.location_time, null, false));
    }
}
