/*
 * Binds the terms screen: a checkbox, a continue button, three texts, a sign-out control and a
 * warning view. Four listeners set in the constructor forward taps to TermsCallbacks, read at
 * click time so the callbacks may be set later; with none set, taps do nothing. The warning view
 * is private and is shown or removed only through setShowWarning.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import app.databinding.BaseBinding;
import com.privalio.R;

/** Binding of layout/terms.xml, written as the data-binding generator would. */
public class TermsBinding extends BaseBinding {
    public final CheckBox termsCheckbox;
    public final Button continueButton;
    public final TextView agreeText;
    public final TextView privacyText;
    public final TextView termsText;
    private final View warning;
    /**
     * False at first whatever the layout gives the warning; getShowWarning reflects only the last
     * setShowWarning call.
     */
    private boolean showWarning;
    private app.callbacks.TermsCallbacks callbacks;

    private TermsBinding(View root) {
        super(root);
        termsCheckbox = find(R.id.terms_checkbox);
        continueButton = find(R.id.continue_button);
        agreeText = find(R.id.agree_text);
        privacyText = find(R.id.privacy_text);
        termsText = find(R.id.terms_text);
        warning = find(R.id.terms_warning);
        // A click listener, not a checked-change one, so setChecked from code does not call
        // updateButtonAlpha; only taps or performClick do.
        termsCheckbox.setOnClickListener(v -> { if (callbacks != null) callbacks.updateButtonAlpha(); });
        continueButton.setOnClickListener(v -> { if (callbacks != null) callbacks.onToggleTerms(); });
        privacyText.setOnClickListener(v -> { if (callbacks != null) callbacks.onPrivacyClicked(); });
        // terms_sign_out is not kept as a field; only its click is wired.
        find(R.id.terms_sign_out).setOnClickListener(v -> { if (callbacks != null) callbacks.onActionClicked(); });
    }

    public static TermsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new TermsBinding(inflate(inflater, R.layout.terms, parent, attachToParent));
    }

    public static TermsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static TermsBinding bind(View view) {
        return new TermsBinding(view);
    }

    public boolean getShowWarning() {
        return showWarning;
    }

    public void setShowWarning(boolean showWarning) {
        this.showWarning = showWarning;
        warning.setVisibility(showWarning ? View.VISIBLE : View.GONE);
    }

    public app.callbacks.TermsCallbacks getCallbacks() {
        return callbacks;
    }

    public void setCallbacks(app.callbacks.TermsCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
