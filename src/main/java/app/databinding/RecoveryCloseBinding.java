/*
 * Binds recovery_close and reports taps on its close button as onClose to the handler. The
 * listener is set once in the constructor and reads the field at click time, so setHandler may
 * come before or after inflating. While no handler is set, taps do nothing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.databinding.BaseBinding;
import com.privalio.R;

/** Binding of layout/recovery_close.xml, written as the data-binding generator would. */
public class RecoveryCloseBinding extends BaseBinding {
    private app.auth.contract.RecoveryCallbacks handler;

    private RecoveryCloseBinding(View root) {
        super(root);
        find(R.id.close_button).setOnClickListener(v -> { if (handler != null) handler.onClose(); });
    }

    public static RecoveryCloseBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new RecoveryCloseBinding(inflate(inflater, R.layout.recovery_close, parent, attachToParent));
    }

    public static RecoveryCloseBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Wraps an existing view, as RecoveryBinding does for its submit view.
     */
    public static RecoveryCloseBinding bind(View view) {
        return new RecoveryCloseBinding(view);
    }

    public app.auth.contract.RecoveryCallbacks getHandler() {
        return handler;
    }

    public void setHandler(app.auth.contract.RecoveryCallbacks handler) {
        this.handler = handler;
    }
}
