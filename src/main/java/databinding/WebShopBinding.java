/*
 * Wraps the inflated web_shop layout and exposes the WebView and the checkout button for callers
 * to configure and wire. A progress indicator is driven by setProgressVisible, which also keeps
 * the flag for its getter. Instances come only from the static inflate.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import app.databinding.BaseBinding;
import com.privalio.R;

/** Binding of layout web_shop: the shop page with a progress indicator and the checkout button. */
public class WebShopBinding extends BaseBinding {
    public final WebView webView;
    public final Button checkoutButton;
    private final View progress;
    private boolean progressVisible;

    private WebShopBinding(View root) {
        super(root);
        webView = find(R.id.web_shop_view);
        checkoutButton = find(R.id.web_shop_checkout);
        progress = find(R.id.web_shop_progress);
    }

    public void setProgressVisible(boolean progressVisible) {
        this.progressVisible = progressVisible;
        // GONE takes the indicator out of the layout rather than leaving an empty gap.
        progress.setVisibility(progressVisible ? View.VISIBLE : View.GONE);
    }

    public boolean getProgressVisible() {
        return progressVisible;
    }

    public static WebShopBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new WebShopBinding(inflate(inflater, R.layout.web_shop, parent, attachToParent));
    }
}
