/*
 * Wraps the inflated subscription_web layout and exposes its WebView so callers can configure and
 * load it themselves. A title and a progress indicator are driven by setters that also keep their
 * last value for the getters. The static inflate is the only way to build it, because the
 * constructor is private.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import app.databinding.BaseBinding;
import com.privalio.R;

/** Binding of layout subscription_web: the subscription web app under its title, with a progress indicator. */
public class SubscriptionWebBinding extends BaseBinding {
    public final WebView webView;
    private final TextView titleView;
    private final View progress;
    private boolean progressVisible;
    private String toolbarTitle;

    private SubscriptionWebBinding(View root) {
        super(root);
        webView = find(R.id.subscription_web_view);
        titleView = find(R.id.subscription_web_title);
        progress = find(R.id.subscription_web_progress);
    }

    public void setProgressVisible(boolean progressVisible) {
        this.progressVisible = progressVisible;
        // GONE removes the indicator from the layout while it is off, and the field keeps the flag
        // for getProgressVisible.
        progress.setVisibility(progressVisible ? View.VISIBLE : View.GONE);
    }

    public boolean getProgressVisible() {
        return progressVisible;
    }

    public void setToolbarTitle(String toolbarTitle) {
        this.toolbarTitle = toolbarTitle;
        // The title goes straight to the text view; a null title shows as empty text.
        titleView.setText(toolbarTitle);
    }

    public String getToolbarTitle() {
        return toolbarTitle;
    }

    public static SubscriptionWebBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new SubscriptionWebBinding(inflate(inflater, R.layout.subscription_web, parent, attachToParent));
    }
}
