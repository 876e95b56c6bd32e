/*
 * Wires a navigation bar's back and close controls to one callback typed as Object. Back calls
 * popBack when the callback is a BikeCallback, and close calls onNavigationClose when it is a
 * NavigationCloseListener; one object may implement both. The nested classes hold the IMEI step
 * progress bars and a title line.
 */
package databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privalio.R;

import app.ui.BikeCallback;
import listener.NavigationCloseListener;

/** The navigation bar of the IMEI screens (layout register_nav): back pops, close closes. */
public class RegNavBinding {
    public final View navigationBar;
    private final View close;
    private Object callback;

    RegNavBinding(View root) {
        navigationBar = root.findViewById(R.id.nav_bar);
        close = root.findViewById(R.id.nav_close);
        // The type checks run at tap time, so a callback of neither type, or no callback, makes
        // the tap do nothing.
        root.findViewById(R.id.nav_back).setOnClickListener(v -> { if (callback instanceof BikeCallback) ((BikeCallback) callback).popBack(); });
        close.setOnClickListener(v -> { if (callback instanceof NavigationCloseListener) ((NavigationCloseListener) callback).onNavigationClose(); });
    }

    public void setOnNavigationCallback(Object callback) { this.callback = callback; }

    /**
     * Passing true sets the close control to GONE, so it also gives up its layout space; false
     * shows it again.
     */
    public void setHideCloseVisibility(boolean hide) { close.setVisibility(hide ? View.GONE : View.VISIBLE); }

    /** The step progress of the IMEI screens (layout imei_progress). */
    public static class ImeiProgressBinding {
        public final View root;
        public final ProgressBar imeiProgressLeft;
        public final ProgressBar imeiProgressRight;

        ImeiProgressBinding(View root) {
            // Only this field uses the imei_progress child. The two bars below are searched from
            // the parameter root, which shadows the field.
            this.root = root.findViewById(R.id.imei_progress);
            imeiProgressLeft = root.findViewById(R.id.imei_progress_left);
            imeiProgressRight = root.findViewById(R.id.imei_progress_right);
        }
    }

    /** A title line. */
    public static class TitleBinding {
        private final TextView title;

        TitleBinding(TextView title) { this.title = title; }

        public void setTitle(String text) { title.setText(text); }
        public String getTitle() { return title.getText().toString(); }
    }
}
