/*
 * Base for the activation-code and Bluetooth bindings: it finds the views they share and wires the
 * back button, leaving screen-specific views and clicks to subclasses. The header, status and back
 * button are built for every layout; the primary button and progress bar are optional and stay
 * null when the layout lacks them. There are four separate handler slots, the binding's, the
 * header's, the status's and the primary button's, and each click reads its own slot at the moment
 * it fires.
 */
package bindings;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privalio.R;

import app.databinding.BaseBinding;
import app.ui.BikeCallback;
import base.BaseFragment;
import listeners.ActivationCodeErrorListener;
import listeners.BikeRegisterListener;

/**
 * The parts the activation-code screens share (layouts bike_register, activation_code_error and
 * the older Bluetooth screens): back button, status, primary button (progress) and progress bar
 * (loader). Back goes to the header's listener when one is set, else to the handler's goBack.
 */
public abstract class CodeStepBinding extends BaseBinding {
    public final HeaderBinding header;
    public final StatusBinding status;
    public final ProgressBinding progress;
    public final LoaderBinding loader;
    /**
     * Untyped so each subclass can test it against the listener interface it needs.
     */
    private Object handler;

    protected CodeStepBinding(View root) {
        super(root);
        header = new HeaderBinding();
        status = new StatusBinding(find(R.id.status_title), find(R.id.status_message));
        // Uses findViewById rather than find, so a layout without this button leaves progress
        // null.
        View button = root.findViewById(R.id.progress_button);
        progress = button == null ? null : new ProgressBinding((Button) button);
        View bar = root.findViewById(R.id.loader_bar);
        loader = bar == null ? null : new LoaderBinding((ProgressBar) bar);
        find(R.id.register_code_back).setOnClickListener(v -> {
            // A BaseFragment header listener takes precedence over the handler; with neither set,
            // back does nothing.
            if (header.listener instanceof BaseFragment) ((BaseFragment<?>) header.listener).onBackPressed();
            else if (handler instanceof BikeCallback) ((BikeCallback) handler).goBack();
        });
    }

    public void setHandler(Object handler) { this.handler = handler; }
    public Object getHandler() { return handler; }

    /** The screen that takes the back button. */
    public static class HeaderBinding {
        private Object listener;

        public void setListener(Object listener) { this.listener = listener; }
        public Object getListener() { return listener; }
    }

    public static class StatusBinding {
        public final TextView title;
        private final TextView message;
        /**
         * Separate from the outer binding's handler; BluetoothErrorBinding reads only this one.
         */
        private Object handler;

        StatusBinding(TextView title, TextView message) {
            this.title = title;
            this.message = message;
        }

        public void setMessage(String text) { message.setText(text); }
        public void setHandler(Object handler) { this.handler = handler; }
        public Object getHandler() { return handler; }
    }

    /** The primary button: scan (activation-code screen) or scan again (its error screen). */
    public static class ProgressBinding {
        public final Button button;
        private Object handler;

        ProgressBinding(Button button) {
            this.button = button;
            button.setOnClickListener(v -> {
                // BikeRegisterListener is tested first, so a handler implementing both interfaces
                // only gets showScanner.
                if (handler instanceof BikeRegisterListener) ((BikeRegisterListener) handler).showScanner();
                else if (handler instanceof ActivationCodeErrorListener) ((ActivationCodeErrorListener) handler).onScanAgain();
            });
        }

        public void setHandler(Object handler) { this.handler = handler; }
        public Object getHandler() { return handler; }
        /**
         * GONE also frees the button's layout space, and getVisible treats INVISIBLE as not
         * visible.
         */
        public void setVisible(boolean visible) { button.setVisibility(visible ? View.VISIBLE : View.GONE); }
        public boolean getVisible() { return button.getVisibility() == View.VISIBLE; }
    }

    public static class LoaderBinding {
        public final ProgressBar progressBar;

        LoaderBinding(ProgressBar progressBar) { this.progressBar = progressBar; }
    }

    /** Formats a layout text with the bike's word ("your e-bike"). */
    protected void setTitleText(int viewId, int format, String value) {
        ((TextView) find(viewId)).setText(value == null ? "" : getRoot().getContext().getString(format, value));
    }
}
