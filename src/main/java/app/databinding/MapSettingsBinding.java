/*
 * Keeps the map type button, its panel and the list of types from map_settings, bound once in the
 * private constructor. No listeners, adapter or visibility are set here, so the screen using it
 * wires the button and fills the list.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.privalio.R;

/** Binding of layout map_settings: the map type button and its panel of types. */
public class MapSettingsBinding extends BaseBinding {
    public final View mapTypePanel;
    public final FloatingActionButton mapTypeButton;
    public final RecyclerView mapTypeList;

    private MapSettingsBinding(View root) {
        super(root);
        mapTypePanel = find(R.id.map_type_panel);
        mapTypeButton = find(R.id.map_type_button);
        mapTypeList = find(R.id.map_type_list);
    }

    public static MapSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // The three arguments go on unchanged, together with the map_settings layout id.
        return new MapSettingsBinding(inflate(inflater, R.layout.map_settings, parent, attach));
    }
}
