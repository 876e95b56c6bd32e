/*
 * Wraps the recovery layout, whose one bound view is a nested RecoveryCloseBinding exposed as
 * submit. Taps on that binding's close button reach whatever handler was passed to
 * submit.setHandler.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.databinding.BaseBinding;
import com.privalio.R;

/** Binding of layout/recovery.xml, written as the data-binding generator would. */
public class RecoveryBinding extends BaseBinding {
    public final RecoveryCloseBinding submit;
    private app.auth.contract.RecoveryCallbacks handler;

    private RecoveryBinding(View root) {
        super(root);
        // bind wraps the view already in the hierarchy rather than inflating a new copy.
        submit = RecoveryCloseBinding.bind(find(R.id.submit));
    }

    public static RecoveryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new RecoveryBinding(inflate(inflater, R.layout.recovery, parent, attachToParent));
    }

    public static RecoveryBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static RecoveryBinding bind(View view) {
        return new RecoveryBinding(view);
    }

    public app.auth.contract.RecoveryCallbacks getHandler() {
        return handler;
    }

    public void setHandler(app.auth.contract.RecoveryCallbacks handler) {
        this.handler = handler;
    }
}
