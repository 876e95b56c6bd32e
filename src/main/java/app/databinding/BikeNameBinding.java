package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.privalio.R;

/** Binding of layout bike_name: a bike's name label on the map. */
public class BikeNameBinding extends BaseBinding {
    public final TextView bikeNameText;

    private BikeNameBinding(View root) {
        super(root);
        bikeNameText = find(R.id.bike_name_text);
    }

    public static BikeNameBinding inflate(LayoutInflater inflater) {
        return new BikeNameBinding(inflater.inflate(R.layout.bike_name, null, false));
    }
}
