/*
 * Binds the IMEI error step. It holds navigation and progress parts, an error title, the wrong
 * IMEI split over three text views, a fake IMEI split the same way, and a close button. Close
 * forwards to an ImeiErrorListener read at click time and does nothing while none is set.
 * setStepper shows or hides the progress part and keeps the flag for its getter.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privalio.R;

import app.databinding.BaseBinding;
import listener.ImeiErrorListener;

/** Binding of layout imei_error (ImeiErrorFragment): the IMEI entered beside an example, and close. */
public class ImeiErrorBinding extends BaseBinding {
    public final RegNavBinding retailerNav;
    public final RegNavBinding.ImeiProgressBinding imeiProgress;
    public final RegNavBinding.TitleBinding errorMessage;
    public final TextView wrongImeiFirstPart;
    public final TextView wrongImeiSecondPart;
    public final TextView wrongImeiThirdPart;
    public final TextView fakeImeiFirstPart;
    public final TextView fakeImeiSecondPart;
    public final TextView fakeImeiThirdPart;
    private ImeiErrorListener listener;
    private boolean stepper;

    private ImeiErrorBinding(View root) {
        super(root);
        // Built on the root itself, as is the progress part on the next line.
        retailerNav = new RegNavBinding(root);
        imeiProgress = new RegNavBinding.ImeiProgressBinding(root);
        // The error title wraps one child found by this id, unlike the two parts above.
        errorMessage = new RegNavBinding.TitleBinding(find(R.id.error_message_title));
        wrongImeiFirstPart = find(R.id.wrong_imei_first_part);
        wrongImeiSecondPart = find(R.id.wrong_imei_second_part);
        wrongImeiThirdPart = find(R.id.wrong_imei_third_part);
        fakeImeiFirstPart = find(R.id.fake_imei_first_part);
        fakeImeiSecondPart = find(R.id.fake_imei_second_part);
        fakeImeiThirdPart = find(R.id.fake_imei_third_part);
        // The null check makes a close click before setListener a no-op.
        find(R.id.imei_error_close).setOnClickListener(v -> { if (listener != null) listener.onCloseClicked(); });
    }

    public static ImeiErrorBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return bind(inflate(inflater, R.layout.imei_error, parent, attachToParent));
    }

    public static ImeiErrorBinding bind(View view) {
        return new ImeiErrorBinding(view);
    }

    public void setListener(ImeiErrorListener listener) { this.listener = listener; }
    public ImeiErrorListener getListener() { return listener; }

    public void setStepper(boolean stepper) {
        this.stepper = stepper;
        // The whole progress part is switched through its root view.
        imeiProgress.root.setVisibility(stepper ? View.VISIBLE : View.GONE);
    }

    public boolean getStepper() { return stepper; }
}
