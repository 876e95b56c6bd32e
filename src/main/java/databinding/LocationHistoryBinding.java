/*
 * Binds the location history screen: a map, a top bar, a background view and a progress view.
 * setHandler only stores a BikeCallback for getHandler, and nothing in this class attaches clicks
 * to it. The top bar therefore needs its own setListener to route back and subtitle taps.
 * setProgressVisible keeps a flag and the progress view's visibility in step.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mapbox.maps.MapView;

import app.databinding.BaseBinding;
import app.ui.BikeCallback;
import com.privalio.R;

/** Binding of layout location_history: the history map, its top bar, cards and progress. */
public class LocationHistoryBinding extends BaseBinding {
    public final MapView mapView;
    public final HistoryTopbarBinding topbar;
    public final View ivFakeBg;
    private final View progress;
    /**
     * Held for getHandler; no click in this class reads it.
     */
    private BikeCallback handler;
    private boolean progressVisible;

    private LocationHistoryBinding(View root) {
        super(root);
        mapView = find(R.id.history_map_view);
        // The top bar is a nested binding over the child found by this id.
        topbar = new HistoryTopbarBinding(find(R.id.topbar));
        ivFakeBg = find(R.id.iv_fake_bg);
        progress = find(R.id.history_progress);
    }

    public static LocationHistoryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return new LocationHistoryBinding(inflate(inflater, R.layout.location_history, parent, attach));
    }

    public void setHandler(BikeCallback handler) {
        this.handler = handler;
    }

    public BikeCallback getHandler() {
        return handler;
    }

    public void setProgressVisible(boolean visible) {
        progressVisible = visible;
        // GONE rather than INVISIBLE, so the hidden progress view takes no space.
        progress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean getProgressVisible() {
        return progressVisible;
    }

    /** Binding of layout history_topbar: back, title and a subtitle that asks for the filters. */
    public static class HistoryTopbarBinding extends BaseBinding {
        private final View back;
        private final TextView title;
        private final TextView subtitle;

        HistoryTopbarBinding(View root) {
            super(root);
            back = find(R.id.topbar_back);
            title = find(R.id.topbar_title);
            subtitle = find(R.id.topbar_subtitle);
        }

        /**
         * Takes its own listener, separate from setHandler. The lambdas capture it, so a later
         * call replaces both handlers.
         */
        public void setListener(BikeCallback listener) {
            back.setOnClickListener(v -> listener.onBackRequested());
            // Taps on the subtitle, not on the title, ask for the filter prompt.
            subtitle.setOnClickListener(v -> listener.onPromptRequested());
        }

        public void setTitle(String text) {
            title.setText(text);
        }

        public void setSubtitle(String text) {
            subtitle.setText(text);
        }

        public void setShowBack(boolean show) {
            // GONE removes the back button from the layout, so the title may shift into its space.
            back.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
