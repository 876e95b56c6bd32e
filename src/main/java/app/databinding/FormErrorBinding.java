/*
 * Wraps form_error: an error container and a message text that setErrorMessage fills. inflate
 * creates a new view, and its one-argument form uses no parent and no attach. bind wraps an
 * existing view that must already hold both ids.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.databinding.BaseBinding;
import com.privalio.R;

/** Binding of layout/form_error.xml, written as the data-binding generator would. */
public class FormErrorBinding extends BaseBinding {
    public final View mainErrorLinear;
    private final TextView errorMessageText;
    private String errorMessage;

    private FormErrorBinding(View root) {
        super(root);
        mainErrorLinear = find(R.id.main_error_linear);
        errorMessageText = find(R.id.error_message);
    }

    public static FormErrorBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new FormErrorBinding(inflate(inflater, R.layout.form_error, parent, attachToParent));
    }

    public static FormErrorBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FormErrorBinding bind(View view) {
        return new FormErrorBinding(view);
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * The field keeps the string as passed, so getErrorMessage returns it rather than reading the
     * view back.
     */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        errorMessageText.setText(errorMessage);
    }
}
