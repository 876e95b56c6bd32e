/*
 * Exposes the overview card and sends its login and create-account taps to a handler that can be
 * swapped at any time. Both listeners are set once when built and read the handler field only when
 * tapped, so a handler set after inflating still receives the clicks.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.databinding.BaseBinding;
import com.privalio.R;

/** Binding of layout/overview.xml, written as the data-binding generator would. */
public class OverviewBinding extends BaseBinding {
    public final View card;
    private app.auth.contract.OverviewCallbacks handler;

    private OverviewBinding(View root) {
        super(root);
        card = find(R.id.card);
        // Without a handler, both buttons do nothing when tapped.
        find(R.id.login_button).setOnClickListener(v -> { if (handler != null) handler.onLogin(); });
        find(R.id.create_account_button).setOnClickListener(v -> { if (handler != null) handler.onCreateAccount(); });
    }

    public static OverviewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new OverviewBinding(inflate(inflater, R.layout.overview, parent, attachToParent));
    }

    public static OverviewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static OverviewBinding bind(View view) {
        return new OverviewBinding(view);
    }

    public app.auth.contract.OverviewCallbacks getHandler() {
        return handler;
    }

    public void setHandler(app.auth.contract.OverviewCallbacks handler) {
        this.handler = handler;
    }
}
