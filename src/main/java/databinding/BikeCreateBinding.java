/*
 * Binds the bike profile screen: the logo and bike containers, the bike photo, and four text views
 * for the name, frame number, activation code and serial number. The save button and the back
 * button are wired once in the constructor and forward to listeners that are set later: save goes
 * to a BikeCreateListener and back goes to a BikeCallback. Each click is dropped while its
 * listener is null.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privalio.R;

import app.databinding.BaseBinding;
import app.ui.BikeCallback;
import contract.BikeCreateListener;

/** Binding of layout bike_create (DalteMexFragment): the bike profile and its save button. */
public class BikeCreateBinding extends BaseBinding {
    public final View clLogo;
    public final View clBike;
    public final BackButtonBinding btBack;
    public final ImageView ivBike;
    public final TextView tvBikeName;
    public final TextView tvBikeFrameNumber;
    public final TextView tvActivationCode;
    public final TextView tvSerialNumber;
    private BikeCreateListener handler;

    private BikeCreateBinding(View root) {
        super(root);
        clLogo = find(R.id.cl_logo);
        clBike = find(R.id.cl_bike);
        // The back button's view is wrapped in its own binding, which handles its clicks and holds
        // its own listener.
        btBack = new BackButtonBinding(find(R.id.bt_back_base));
        ivBike = find(R.id.iv_bike);
        tvBikeName = find(R.id.tv_bike_name);
        tvBikeFrameNumber = find(R.id.tv_bike_frame_number);
        tvActivationCode = find(R.id.tv_activation_code);
        tvSerialNumber = find(R.id.tv_serial_number);
        // The save button is not kept as a field; only its click is wired, and the handler is read
        // when the click happens.
        find(R.id.save_bike_button).setOnClickListener(v -> { if (handler != null) handler.saveBike(); });
    }

    public static BikeCreateBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return bind(inflate(inflater, R.layout.bike_create, parent, attachToParent));
    }

    public static BikeCreateBinding bind(View view) {
        return new BikeCreateBinding(view);
    }

    public void setHandler(BikeCreateListener handler) { this.handler = handler; }
    public BikeCreateListener getHandler() { return handler; }

    /** The back button: asks its listener to go back. */
    public static class BackButtonBinding {
        public final View base;
        private BikeCallback listener;

        BackButtonBinding(View base) {
            this.base = base;
            base.setOnClickListener(v -> { if (listener != null) listener.onBackRequested(); });
        }

        public void setListener(BikeCallback listener) { this.listener = listener; }
    }
}
