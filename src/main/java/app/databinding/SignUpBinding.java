/*
 * Binds the sign_up back, email and sign-in controls to SignUpCallbacks and keeps the social
 * buttons as a nested binding. The three listeners read callbacks when tapped, so while it is null
 * they do nothing. The nested binding has its own field of the same type, which setCallbacks here
 * does not fill, so the Google button needs socialButtons.setCallbacks too.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.databinding.BaseBinding;
import com.privalio.R;

/** Binding of layout/sign_up.xml, written as the data-binding generator would. */
public class SignUpBinding extends BaseBinding {
    public final SocialButtonsBinding socialButtons;
    private app.callbacks.SignUpCallbacks callbacks;

    private SignUpBinding(View root) {
        super(root);
        // bind wraps the included view in place rather than inflating a copy.
        socialButtons = SocialButtonsBinding.bind(find(R.id.social_buttons));
        find(R.id.sign_up_back).setOnClickListener(v -> { if (callbacks != null) callbacks.goBack(); });
        find(R.id.sign_up_email).setOnClickListener(v -> { if (callbacks != null) callbacks.openSignUp(); });
        find(R.id.sign_up_sign_in).setOnClickListener(v -> { if (callbacks != null) callbacks.openSignIn(); });
    }

    public static SignUpBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new SignUpBinding(inflate(inflater, R.layout.sign_up, parent, attachToParent));
    }

    public static SignUpBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SignUpBinding bind(View view) {
        return new SignUpBinding(view);
    }

    public app.callbacks.SignUpCallbacks getCallbacks() {
        return callbacks;
    }

    public void setCallbacks(app.callbacks.SignUpCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
