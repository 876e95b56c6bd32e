/*
 * Binds recovery_toolbar and sends taps on its back control to onBackPressed of the callbacks.
 * They are read at click time, so they may be set at any point after binding; until then taps are
 * ignored.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.databinding.BaseBinding;
import com.privalio.R;

/** Binding of layout/recovery_toolbar.xml, written as the data-binding generator would. */
public class RecoveryToolbarBinding extends BaseBinding {
    private app.callbacks.RecoveryCallbacks callbacks;

    private RecoveryToolbarBinding(View root) {
        super(root);
        find(R.id.toolbar_back).setOnClickListener(v -> { if (callbacks != null) callbacks.onBackPressed(); });
    }

    public static RecoveryToolbarBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new RecoveryToolbarBinding(inflate(inflater, R.layout.recovery_toolbar, parent, attachToParent));
    }

    public static RecoveryToolbarBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static RecoveryToolbarBinding bind(View view) {
        // PasswordRecoveryBinding wraps its toolbar this way, so that toolbar's callbacks must be
        // set here, apart from the form's.
        return new RecoveryToolbarBinding(view);
    }

    public app.callbacks.RecoveryCallbacks getCallbacks() {
        return callbacks;
    }

    public void setCallbacks(app.callbacks.RecoveryCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
