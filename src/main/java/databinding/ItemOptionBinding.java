/*
 * Binds one map type row, an image and a checkable name, driven by a MapTypeModel. setMapType
 * fills both views from the model. setClickListener makes a tap on the whole row call
 * onMapTypeClick. setSelected checks the name and sets the row's background.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.CompoundButton;

import app.config.MapTypeModel;
import app.databinding.BaseBinding;
import com.privalio.R;
import listeners.MapTypeClickListener;

/** Binding of layout item_option: one map type of the map settings (app.ui.databinding's too). */
public class ItemOptionBinding extends BaseBinding {
    private final ImageView image;
    private final CompoundButton name;
    private MapTypeClickListener clickListener;
    private MapTypeModel mapType;
    private boolean selected;

    private ItemOptionBinding(View root) {
        super(root);
        image = find(R.id.map_type_image);
        name = find(R.id.map_type_name);
    }

    public static ItemOptionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return new ItemOptionBinding(inflate(inflater, R.layout.item_option, parent, attach));
    }

    public void setClickListener(MapTypeClickListener clickListener) {
        this.clickListener = clickListener;
        // The callback receives no model or position, so the listener itself must know which row
        // it serves.
        getRoot().setOnClickListener(v -> clickListener.onMapTypeClick());
    }

    public MapTypeClickListener getClickListener() {
        return clickListener;
    }

    public void setMapType(MapTypeModel mapType) {
        this.mapType = mapType;
        // Both lines call the model directly, so a null mapType throws here.
        name.setText(mapType.getMapType());
        image.setImageResource(mapType.getMapTypeImageRes());
    }

    public MapTypeModel getMapType() {
        return mapType;
    }

    /** The chosen type's row is checked and set apart by its background. */
    public void setSelected(boolean selected) {
        this.selected = selected;
        name.setChecked(selected);
        // Unselected rows get a transparent background, which clears the highlight that an earlier
        // setSelected(true) left on the row.
        getRoot().setBackgroundResource(selected ? R.color.geofence_fill : android.R.color.transparent);
    }

    public boolean isSelected() {
        return selected;
    }
}
