/*
 * Binds the agreement screen for closing a theft case: two texts, the agreement card, a checkbox,
 * a toggle text, and subscribe and dismiss buttons. Click handlers are attached only when
 * setListener runs. Checkbox taps then go to onAgreeChanged, subscribe to onSubscribe and dismiss
 * to onDismiss.
 */
package databinding;

import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.privalio.R;

import app.databinding.BaseBinding;
import listener.RecoveryWallListener;

/** Binding of layout recovery_wall: the agreement to close a theft case. */
public class RecoveryWallBinding extends BaseBinding {
    public final TextView txt1;
    public final TextView txt2;
    public final MaterialCardView agreeLayout;
    public final CheckBox check;
    public final TextView toggle;
    public final View subscribeButton;
    public final View dismissButton;
    private RecoveryWallListener listener;

    private RecoveryWallBinding(View root) {
        super(root);
        txt1 = find(R.id.txt1);
        txt2 = find(R.id.txt2);
        agreeLayout = find(R.id.agree_layout);
        check = find(R.id.check);
        toggle = find(R.id.toggle);
        subscribeButton = find(R.id.subscribe_button);
        dismissButton = find(R.id.dismiss_button);
        // Makes clickable spans in the checkbox's own text react to taps, which a TextView does
        // only when a link movement method is set.
        check.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static RecoveryWallBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return new RecoveryWallBinding(inflate(inflater, R.layout.recovery_wall, parent, attach));
    }

    /**
     * The lambdas capture the parameter, not the field, so each call replaces all three click
     * handlers with ones bound to the new listener.
     */
    public void setListener(RecoveryWallListener listener) {
        this.listener = listener;
        check.setOnClickListener(v -> listener.onAgreeChanged());
        subscribeButton.setOnClickListener(v -> listener.onSubscribe());
        dismissButton.setOnClickListener(v -> listener.onDismiss());
    }

    public RecoveryWallListener getListener() {
        return listener;
    }
}
