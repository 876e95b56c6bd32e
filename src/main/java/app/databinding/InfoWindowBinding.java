package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import com.privalio.R;

/** Binding of layout info_window: the bubble drawn over the phone's location. */
public class InfoWindowBinding extends BaseBinding {

    private InfoWindowBinding(View root) {
        super(root);
    }

    public static InfoWindowBinding inflate(LayoutInflater inflater) {
        return new InfoWindowBinding(inflate(inflater, R.layout.info_window, null, false));
    }
}
