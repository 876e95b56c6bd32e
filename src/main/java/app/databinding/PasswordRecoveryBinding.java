/*
 * Binds the password recovery form: the email field, the submit button, an error frame and a
 * toolbar and error layout wrapped in nested bindings. Submit taps go to the callbacks set here,
 * read at click time. The toolbar's back control goes to callbacks set on toolbar, which this
 * class never fills. setShowError shows or removes the frame that holds the error.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import androidx.appcompat.widget.LinearLayoutCompat;
import app.databinding.BaseBinding;
import com.privalio.R;

/** Binding of layout/password_recovery.xml, written as the data-binding generator would. */
public class PasswordRecoveryBinding extends BaseBinding {
    public final EditText emailInput;
    public final Button submitButton;
    public final FormErrorBinding errorLayout;
    public final View errorHolderFrame;
    public final View formContainer;
    public final LinearLayoutCompat formLinear;
    public final ScrollView scrollView;
    public final RecoveryToolbarBinding toolbar;
    /**
     * False at first whatever the layout says about errorHolderFrame, and it matches the view only
     * once setShowError has run.
     */
    private boolean showError;
    private app.callbacks.PasswordRecoveryCallbacks callbacks;

    private PasswordRecoveryBinding(View root) {
        super(root);
        emailInput = find(R.id.email_input);
        submitButton = find(R.id.submit_button);
        errorLayout = FormErrorBinding.bind(find(R.id.error_layout));
        errorHolderFrame = find(R.id.error_holder_frame);
        formContainer = find(R.id.form_container);
        formLinear = find(R.id.form_linear);
        scrollView = find(R.id.scroll_view);
        toolbar = RecoveryToolbarBinding.bind(find(R.id.toolbar));
        // Submit does nothing until setCallbacks has given a non-null value.
        submitButton.setOnClickListener(v -> { if (callbacks != null) callbacks.onSubmitClicked(); });
    }

    public static PasswordRecoveryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new PasswordRecoveryBinding(inflate(inflater, R.layout.password_recovery, parent, attachToParent));
    }

    public static PasswordRecoveryBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PasswordRecoveryBinding bind(View view) {
        return new PasswordRecoveryBinding(view);
    }

    public boolean getShowError() {
        return showError;
    }

    public void setShowError(boolean showError) {
        this.showError = showError;
        // GONE takes the frame out of layout rather than just hiding it, so the views after it
        // move up when the error goes.
        errorHolderFrame.setVisibility(showError ? View.VISIBLE : View.GONE);
    }

    public app.callbacks.PasswordRecoveryCallbacks getCallbacks() {
        return callbacks;
    }

    public void setCallbacks(app.callbacks.PasswordRecoveryCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
