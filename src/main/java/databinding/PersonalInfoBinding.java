/*
 * Binds the personal info form: a header, country picker, name field, progress animation and save
 * button. User actions go to one ProfileListener: save taps call submitChanges, every edit of the
 * name calls refreshSaveButton, and the keyboard's editor action calls onEditDone. Each handler
 * reads the listener field when it fires, so events before setListener are dropped, and a later
 * setListener takes effect without rebinding.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import com.airbnb.lottie.LottieAnimationView;
import com.hbb20.CountryPickerView;
import app.databinding.BaseBinding;
import com.privalio.R;

/** Binding of layout/personal_info.xml, written as the data-binding generator would. */
public class PersonalInfoBinding extends BaseBinding {
    public final PersonalInfoHeaderBinding header;
    public final CountryPickerView countryPicker;
    public final EditText nameEdit;
    public final LottieAnimationView progressView;
    public final Button saveButton;
    private profile.ProfileListener listener;

    private PersonalInfoBinding(View root) {
        super(root);
        // The header is a separate binding with its own BikeCallback listener, set through
        // header.setListener rather than through this class.
        header = PersonalInfoHeaderBinding.bind(find(R.id.header));
        countryPicker = find(R.id.country_picker);
        nameEdit = find(R.id.name_edit);
        progressView = find(R.id.progress_view);
        saveButton = find(R.id.save_button);
        saveButton.setOnClickListener(v -> { if (listener != null) listener.submitChanges(); });
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            // Also runs after programmatic setText calls on the field, so the save button state
            // follows every change of the text.
            @Override public void afterTextChanged(Editable s) { if (listener != null) listener.refreshSaveButton(); }
        });
        // Returning false leaves the action unconsumed, so the keyboard's default handling of the
        // action still runs after onEditDone.
        nameEdit.setOnEditorActionListener((v, actionId, event) -> { if (listener != null) listener.onEditDone(); return false; });
    }

    public static PersonalInfoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new PersonalInfoBinding(inflate(inflater, R.layout.personal_info, parent, attachToParent));
    }

    public static PersonalInfoBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PersonalInfoBinding bind(View view) {
        return new PersonalInfoBinding(view);
    }

    public profile.ProfileListener getListener() {
        return listener;
    }

    public void setListener(profile.ProfileListener listener) {
        this.listener = listener;
    }
}
