/*
 * Wraps the bike_register layout: a loading frame, two images and three buttons whose clicks go to
 * the handler when it is a BikeRegisterListener. The torch state, bike type name and fromDashboard
 * flag are kept here for callers to read back, and only the first two also change a view.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.privalio.R;

import listeners.BikeRegisterListener;

/** Binding of layout bike_register (CyleVelFragment): the activation-code step. */
public class BikeRegisterBinding extends CodeStepBinding {
    public final View frameLoading;
    public final ImageView codeImage;
    public final ImageView frameImage;
    private final Button torchButton;
    private boolean torchOn;
    private String bikeTypeName;
    private boolean fromDashboard;

    private BikeRegisterBinding(View root) {
        super(root);
        frameLoading = find(R.id.frame_loading);
        codeImage = find(R.id.code_image);
        frameImage = find(R.id.frame_image);
        torchButton = find(R.id.torch_button);
        torchButton.setOnClickListener(v -> { if (listener() != null) listener().toggleTorch(); });
        find(R.id.frame_input_button).setOnClickListener(v -> { if (listener() != null) listener().openFrameInput(); });
        find(R.id.help_button).setOnClickListener(v -> { if (listener() != null) listener().openScanner(); });
    }

    /**
     * Looked up on every click, so a handler set or changed after binding is the one used; a null
     * result drops the click.
     */
    private BikeRegisterListener listener() {
        return getHandler() instanceof BikeRegisterListener ? (BikeRegisterListener) getHandler() : null;
    }

    public static BikeRegisterBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return bind(inflate(inflater, R.layout.bike_register, parent, attachToParent));
    }

    public static BikeRegisterBinding bind(View view) {
        return new BikeRegisterBinding(view);
    }

    public boolean isTorchOn() { return torchOn; }

    /**
     * Only records the state and marks the button activated; the torch click itself goes to
     * toggleTorch, so the listener is expected to report the result back here.
     */
    public void setTorchOn(boolean on) {
        torchOn = on;
        torchButton.setActivated(on);
    }

    public String getBikeTypeName() { return bikeTypeName; }

    public void setBikeTypeName(String name) {
        bikeTypeName = name;
        setTitleText(R.id.code_title, R.string.register_code_title, name);
    }

    public boolean getFromDashboard() { return fromDashboard; }

    /**
     * Stored only, with no effect on the views.
     */
    public void setFromDashboard(boolean fromDashboard) { this.fromDashboard = fromDashboard; }
}
