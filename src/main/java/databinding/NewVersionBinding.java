/*
 * Wraps the new_version layout and exposes its dismiss and update buttons. It attaches no click
 * handlers, so the caller wires both buttons after inflating, or after binding an existing view
 * with bind.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import app.databinding.BaseBinding;
import com.privalio.R;

/** Binding of layout/new_version.xml, written as the data-binding generator would. */
public class NewVersionBinding extends BaseBinding {
    public final Button dismissButton;
    public final Button updateButton;

    private NewVersionBinding(View root) {
        super(root);
        dismissButton = find(R.id.dismiss_button);
        updateButton = find(R.id.update_button);
    }

    public static NewVersionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new NewVersionBinding(inflate(inflater, R.layout.new_version, parent, attachToParent));
    }

    public static NewVersionBinding inflate(LayoutInflater inflater) {
        // Inflates with no parent and without attaching, so the caller must add the returned root
        // to a view hierarchy itself.
        return inflate(inflater, null, false);
    }

    public static NewVersionBinding bind(View view) {
        return new NewVersionBinding(view);
    }
}
