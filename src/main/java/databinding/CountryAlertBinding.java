/*
 * Binds the country alert: a country picker and a confirm button. The confirm click goes to a
 * countryalert.FragmentListener that is set after inflation, and the click is dropped while none
 * is set.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import com.hbb20.CountryPickerView;
import app.databinding.BaseBinding;
import com.privalio.R;

/** Binding of layout/country_alert.xml, written as the data-binding generator would. */
public class CountryAlertBinding extends BaseBinding {
    public final CountryPickerView countryPicker;
    public final Button confirmButton;
    private countryalert.FragmentListener listener;

    private CountryAlertBinding(View root) {
        super(root);
        countryPicker = find(R.id.country_picker);
        confirmButton = find(R.id.confirm_button);
        confirmButton.setOnClickListener(v -> { if (listener != null) listener.onConfirmClicked(); });
    }

    public static CountryAlertBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new CountryAlertBinding(inflate(inflater, R.layout.country_alert, parent, attachToParent));
    }

    public static CountryAlertBinding inflate(LayoutInflater inflater) {
        // Inflates with no parent and does not attach, leaving the caller to add the root to a
        // view tree.
        return inflate(inflater, null, false);
    }

    /**
     * Wraps a view already inflated from country_alert; the constructor looks up the picker and
     * the button in it.
     */
    public static CountryAlertBinding bind(View view) {
        return new CountryAlertBinding(view);
    }

    public countryalert.FragmentListener getListener() {
        return listener;
    }

    public void setListener(countryalert.FragmentListener listener) {
        this.listener = listener;
    }
}
