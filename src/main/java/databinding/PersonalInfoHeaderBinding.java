/*
 * Binds the personal info header: a background view and a back control whose tap calls goBack on a
 * BikeCallback listener.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.databinding.BaseBinding;
import com.privalio.R;

/** Binding of layout/personal_info_header.xml, written as the data-binding generator would. */
public class PersonalInfoHeaderBinding extends BaseBinding {
    public final View headerBackground;
    private app.ui.BikeCallback listener;

    private PersonalInfoHeaderBinding(View root) {
        super(root);
        headerBackground = find(R.id.header_background);
        // No field keeps the back control. The handler checks the listener at tap time, so taps
        // before setListener are ignored, and a later setListener needs no rebinding.
        find(R.id.header_back).setOnClickListener(v -> { if (listener != null) listener.goBack(); });
    }

    public static PersonalInfoHeaderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new PersonalInfoHeaderBinding(inflate(inflater, R.layout.personal_info_header, parent, attachToParent));
    }

    public static PersonalInfoHeaderBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PersonalInfoHeaderBinding bind(View view) {
        return new PersonalInfoHeaderBinding(view);
    }

    public app.ui.BikeCallback getListener() {
        return listener;
    }

    public void setListener(app.ui.BikeCallback listener) {
        this.listener = listener;
    }
}
