/*
 * Wraps the activation_code_error layout: the shared CodeStepBinding parts plus a message view and
 * a cancel button, and two strings, a bike type name and a partial IMEI, each written into a
 * formatted text view when it is set. inflate hands the inflated view to bind, which runs the
 * constructor.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privalio.R;

import app.ui.BikeCallback;

/** Binding of layout activation_code_error (ActivationCodeErrorFragment): the code that is not known. */
public class ActivationCodeErrorBinding extends CodeStepBinding {
    public final TextView message;
    private String bikeTypeName;
    private String partialImei;

    private ActivationCodeErrorBinding(View root) {
        super(root);
        message = find(R.id.code_message);
        // The handler is read when the click fires, so it can be set after binding; a handler that
        // is not a BikeCallback makes the click do nothing.
        find(R.id.code_cancel).setOnClickListener(v -> { if (getHandler() instanceof BikeCallback) ((BikeCallback) getHandler()).onCancel(); });
    }

    public static ActivationCodeErrorBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return bind(inflate(inflater, R.layout.activation_code_error, parent, attachToParent));
    }

    public static ActivationCodeErrorBinding bind(View view) {
        return new ActivationCodeErrorBinding(view);
    }

    public String getBikeTypeName() { return bikeTypeName; }

    public void setBikeTypeName(String name) {
        bikeTypeName = name;
        setTitleText(R.id.code_title, R.string.register_code_title, name);
    }

    public String getPartialImei() { return partialImei; }

    /** The first digits every IMEI of the bikes starts with, as a hint. */
    public void setPartialImei(String partialImei) {
        this.partialImei = partialImei;
        setTitleText(R.id.code_imei_hint, R.string.register_code_imei_hint, partialImei);
    }
}
