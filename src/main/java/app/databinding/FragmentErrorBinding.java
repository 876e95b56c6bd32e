/*
 * Wraps fragment_error: title and subtitle texts plus close and delete-request buttons. Their
 * handlers are attached once, in the constructor, and forward to ErrorScreenCallbacks. A binding
 * is created with inflate, or with bind for an existing view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.databinding.BaseBinding;
import com.privalio.R;

/** Binding of layout/fragment_error.xml, written as the data-binding generator would. */
public class FragmentErrorBinding extends BaseBinding {
    public final TextView titleText;
    public final TextView subtitleText;
    private app.error.callbacks.ErrorScreenCallbacks callbacks;

    private FragmentErrorBinding(View root) {
        super(root);
        titleText = find(R.id.title_text);
        subtitleText = find(R.id.subtitle_text);
        // Both handlers read the callbacks field at click time and do nothing while it is null.
        // setCallbacks may therefore come at any time, and a later call swaps the target without
        // reattaching anything.
        find(R.id.close_button).setOnClickListener(v -> { if (callbacks != null) callbacks.onCloseClick(); });
        find(R.id.delete_request_button).setOnClickListener(v -> { if (callbacks != null) callbacks.openCustomWebView(); });
    }

    public static FragmentErrorBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new FragmentErrorBinding(inflate(inflater, R.layout.fragment_error, parent, attachToParent));
    }

    public static FragmentErrorBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentErrorBinding bind(View view) {
        return new FragmentErrorBinding(view);
    }

    public app.error.callbacks.ErrorScreenCallbacks getCallbacks() {
        return callbacks;
    }

    public void setCallbacks(app.error.callbacks.ErrorScreenCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
