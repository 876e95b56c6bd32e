/*
 * Shows one geofence's name, diameter and stats, and its position among the others while paging.
 * The single listener field is typed Object, and its runtime type picks the mode. A
 * GeofenceSelectionListener receives taps on the root together with the current geofence. A
 * GeofenceListener makes the pager bar visible and receives the previous, next and edit clicks.
 * Each setter stores its value and updates its own views at once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privalio.ctkit.sdk.data.Geofence;
import com.privalio.ctkit.sdk.data.GeofenceStats;

import app.databinding.BaseBinding;
import com.privalio.R;
import geofencelisteners.GeofenceSelectionListener;
import listeners.GeofenceListener;

/**
 * Binding of layout geofence_item: one geofence, as a row of the geofences card (its listener
 * takes the selection) or as a page of the geofences map (its listener steps and edits).
 */
public class GeofenceItemBinding extends BaseBinding {
    public final View previousButton;
    public final View nextButton;
    private final TextView nameText;
    private final TextView radiusText;
    private final TextView statsText;
    private final TextView positionText;
    private final View pagerBar;
    private Geofence geofence;
    private double radius;
    private GeofenceStats stats;
    /**
     * Typed Object so either listener type fits; the constructor's lambdas test it or cast it when
     * clicked.
     */
    private Object listener;
    private boolean multiple;
    private int position;
    private int total;

    private GeofenceItemBinding(View root) {
        super(root);
        previousButton = find(R.id.previous_button);
        nextButton = find(R.id.next_button);
        nameText = find(R.id.geofence_name);
        radiusText = find(R.id.geofence_radius);
        statsText = find(R.id.geofence_stats);
        positionText = find(R.id.geofence_position);
        pagerBar = find(R.id.geofence_pager_bar);
        root.setOnClickListener(v -> {
            // Because of the geofence check, a tap before setGeofence, or after setGeofence(null),
            // is not reported.
            if (listener instanceof GeofenceSelectionListener && geofence != null) {
                ((GeofenceSelectionListener) listener).onGeofenceSelected(geofence);
            }
        });
        // These go through pager(), which casts the listener without the type test used for the
        // root tap.
        previousButton.setOnClickListener(v -> pager().onPreviousClicked());
        nextButton.setOnClickListener(v -> pager().onNextClicked());
        // Passes the geofence current at click time, which is null until setGeofence is given one.
        find(R.id.geofence_edit_button).setOnClickListener(v -> pager().onEditGeofence(geofence));
    }

    public static GeofenceItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return new GeofenceItemBinding(inflate(inflater, R.layout.geofence_item, parent, attach));
    }

    private GeofenceListener pager() {
        return (GeofenceListener) listener;
    }

    /** The name, and the size across (twice the radius) until a page sets it. */
    public void setGeofence(Geofence geofence) {
        this.geofence = geofence;
        // A null geofence clears the name but leaves the last size text as it was.
        nameText.setText(geofence == null ? null : geofence.getName());
        // The radius is doubled to give the diameter: a radius of 50 shows as 100. A later
        // setRadius call replaces this value.
        if (geofence != null) setRadius(geofence.getRadius() * 2);
    }

    public Geofence getGeofence() {
        return geofence;
    }

    /** The size across, in metres. */
    public void setRadius(double radius) {
        this.radius = radius;
        // The value is the format argument of the geofence_diameter string.
        radiusText.setText(getRoot().getContext().getString(R.string.geofence_diameter, radius));
    }

    public double getRadius() {
        return radius;
    }

    public void setStats(GeofenceStats stats) {
        this.stats = stats;
        // Null stats hide the line. Otherwise entries, exits and whole minutes inside fill
        // geofence_stats, and the division by 60 is cut to an int, so 150 seconds shows as 2.
        statsText.setVisibility(stats == null ? View.GONE : View.VISIBLE);
        if (stats != null) {
            statsText.setText(getRoot().getContext().getString(R.string.geofence_stats,
                    stats.getEntries(), stats.getExits(), (int) (stats.getSecondsInside() / 60)));
        }
    }

    public GeofenceStats getStats() {
        return stats;
    }

    public void setListener(Object listener) {
        this.listener = listener;
        // The bar shows for a GeofenceListener and hides for anything else, a selection listener
        // or null included.
        pagerBar.setVisibility(listener instanceof GeofenceListener ? View.VISIBLE : View.GONE);
    }

    public Object getListener() {
        return listener;
    }

    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
        // One visibility value drives previous, next and the position text, so all three appear
        // and disappear together.
        int shown = multiple ? View.VISIBLE : View.GONE;
        previousButton.setVisibility(shown);
        nextButton.setVisibility(shown);
        positionText.setVisibility(shown);
    }

    public boolean getMultiple() {
        return multiple;
    }

    public void setPosition(int position) {
        this.position = position;
        // Redraws from both stored fields. Until setTotal is called, the total shown is its
        // default of 0.
        showPosition();
    }

    public int getPosition() {
        return position;
    }

    public void setTotal(int total) {
        this.total = total;
        // Because both setters redraw from the two fields, their call order does not affect the
        // final text.
        showPosition();
    }

    public int getTotal() {
        return total;
    }

    private void showPosition() {
        positionText.setText(getRoot().getContext().getString(R.string.geofence_position, position, total));
    }
}
