/*
 * Binds social_buttons and sends a tap on its Google button to signInWithGoogle on the
 * SignUpCallbacks set here. The field is read at click time, so the callbacks may be set later;
 * while they are null, taps are ignored.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.databinding.BaseBinding;
import com.privalio.R;

/** Binding of layout/social_buttons.xml, written as the data-binding generator would. */
public class SocialButtonsBinding extends BaseBinding {
    private app.callbacks.SignUpCallbacks callbacks;

    private SocialButtonsBinding(View root) {
        super(root);
        find(R.id.google_button).setOnClickListener(v -> { if (callbacks != null) callbacks.signInWithGoogle(); });
    }

    public static SocialButtonsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new SocialButtonsBinding(inflate(inflater, R.layout.social_buttons, parent, attachToParent));
    }

    public static SocialButtonsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SocialButtonsBinding bind(View view) {
        // SignUpBinding wraps its social_buttons view this way.
        return new SocialButtonsBinding(view);
    }

    public app.callbacks.SignUpCallbacks getCallbacks() {
        return callbacks;
    }

    public void setCallbacks(app.callbacks.SignUpCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
