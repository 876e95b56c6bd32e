/*
 * Holds the views shared by the Bluetooth registration steps and routes their button taps to one
 * handler typed as Object. The primary button answers the first match among SearchResultActions,
 * BikeConnectView and ButtonBarListener. The secondary button only answers a ButtonBarListener.
 * The toolbar and the bottom bar carry listeners of their own. The constructor and inflateStep are
 * protected, so only subclasses or this package can build a binding from a layout id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.privalio.R;

import app.databinding.BaseBinding;
import base.BaseFragment;
import base.NavigateBackListener;
import component.ButtonBarListener;
import contract.BikeConnectView;
import contract.SearchResultActions;

/**
 * The parts the Bluetooth steps of the registration share (layout register_step): toolbar, title,
 * header, animation, image, info card, primary and secondary buttons, bottom bar. The primary
 * button retries a search, checks the connection or accepts, as the handler offers.
 */
public class RegisterStepBinding extends BaseBinding {
    public final ToolbarBinding toolbar;
    public final HeaderBinding header;
    public final LottieAnimationView animationView;
    public final ImageView permissionImage;
    public final InfoCardBinding infoCard;
    public final ButtonBarBinding bottomBar;
    private final TextView title;
    private final Button primaryButton;
    private final Button secondaryButton;
    /**
     * One handler serves both step buttons; setHandler replaces it, and each tap reads it, so the
     * handler's current type decides what a tap does.
     */
    private Object handler;

    protected RegisterStepBinding(View root) {
        super(root);
        toolbar = new ToolbarBinding(find(R.id.register_toolbar));
        header = new HeaderBinding(find(R.id.register_header));
        animationView = find(R.id.animation_view);
        permissionImage = find(R.id.permission_image);
        infoCard = new InfoCardBinding(find(R.id.info_card));
        bottomBar = new ButtonBarBinding(find(R.id.bottom_bar));
        title = find(R.id.register_title);
        primaryButton = find(R.id.primary_button);
        secondaryButton = find(R.id.secondary_action);
        primaryButton.setOnClickListener(v -> {
            // The order of the checks matters. A handler that implements several of these types
            // only gets onRetrySearch, or onLocationCheckRequested if it is not a
            // SearchResultActions. A handler of none of the types makes the tap do nothing.
            if (handler instanceof SearchResultActions) ((SearchResultActions) handler).onRetrySearch();
            else if (handler instanceof BikeConnectView) ((BikeConnectView) handler).onLocationCheckRequested();
            else if (handler instanceof ButtonBarListener) ((ButtonBarListener) handler).onAcceptClicked();
        });
        secondaryButton.setOnClickListener(v -> {
            if (handler instanceof ButtonBarListener) ((ButtonBarListener) handler).onSecondaryButtonClicked();
        });
    }

    protected static View inflateStep(LayoutInflater inflater, int layoutId, android.view.ViewGroup parent, boolean attach) {
        // Returns the root view that BaseBinding.inflate produces for any layout id, ready to pass
        // to the protected constructor.
        return inflate(inflater, layoutId, parent, attach);
    }

    /** The connect step's primary button checks the connection (location services on, link up). */
    public void setHandler(Object handler) {
        this.handler = handler;
        // For a connect handler whose primary button has no text yet, sets the register_next text,
        // which through setPrimaryButtonText also makes the button visible. An existing text is
        // kept, and other handler types change nothing here.
        if (handler instanceof BikeConnectView && getPrimaryButtonText().isEmpty()) setPrimaryButtonText(getRoot().getContext().getString(R.string.register_next));
    }
    public Object getHandler() { return handler; }
    public void setTitle(String text) { title.setText(text); }
    public String getTitle() { return title.getText().toString(); }
    /** The primary button shows once it has a text. */
    public void setPrimaryButtonText(String text) {
        primaryButton.setText(text);
        // Null or empty text hides the button with GONE; for example, setPrimaryButtonText("")
        // hides it, and getPrimaryButtonText then returns the empty string.
        primaryButton.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }
    public String getPrimaryButtonText() { return primaryButton.getText().toString(); }
    public void setSecondaryButtonText(String text) {
        secondaryButton.setText(text);
        // Unlike the primary button, this one is shown for any text, even an empty one.
        secondaryButton.setVisibility(View.VISIBLE);
    }
    public String getSecondaryButtonText() { return secondaryButton.getText().toString(); }

    /** The toolbar: its back arrow hands back to the screen. */
    public static class ToolbarBinding {
        public final View root;
        private Object listener;

        ToolbarBinding(View root) {
            this.root = root;
            root.findViewById(R.id.register_back).setOnClickListener(v -> {
                // The tap stops here when onNavigateBack returns true. Otherwise a listener that
                // is also a BaseFragment gets onBackPressed, and any other listener type ignores
                // the tap.
                if (listener instanceof NavigateBackListener && ((NavigateBackListener) listener).onNavigateBack()) return;
                if (listener instanceof BaseFragment) ((BaseFragment<?>) listener).onBackPressed();
            });
        }

        public void setListener(Object listener) { this.listener = listener; }
    }

    public static class HeaderBinding {
        public final TextView description;

        HeaderBinding(View root) { description = root.findViewById(R.id.register_description); }
    }

    /** The card with a title section, subtitle and description. */
    public static class InfoCardBinding {
        public final TitleSection titleSection;
        public final TextView description;
        private final TextView title;
        private final TextView subtitle;

        InfoCardBinding(View root) {
            // TitleSection keeps only the container view; the title and subtitle are reached
            // through the setters of this class.
            titleSection = new TitleSection(root.findViewById(R.id.info_title_section));
            title = root.findViewById(R.id.info_title);
            subtitle = root.findViewById(R.id.info_subtitle);
            description = root.findViewById(R.id.info_description);
        }

        public void setTitle(String text) { title.setText(text); }
        public void setSubtitle(String text) { subtitle.setText(text); }

        public static class TitleSection {
            public final View container;

            TitleSection(View container) { this.container = container; }
        }
    }

    /** The bottom bar: its button (the screen's way out) and a secondary button that skips. */
    public static class ButtonBarBinding {
        public final Button button;
        public final Button secondaryButton;
        private ButtonBarListener listener;

        ButtonBarBinding(View root) {
            button = root.findViewById(R.id.bar_button);
            secondaryButton = root.findViewById(R.id.bar_secondary_button);
            // The bar's main button reports onSecondaryButtonClicked, the same callback the step's
            // secondary button sends, while the bar's secondary button reports onSkipped. Both
            // work only after setListener.
            button.setOnClickListener(v -> { if (listener != null) listener.onSecondaryButtonClicked(); });
            secondaryButton.setOnClickListener(v -> { if (listener != null) listener.onSkipped(); });
        }

        public void setListener(ButtonBarListener listener) { this.listener = listener; }
        public void setButtonText(String text) { button.setText(text); }
    }
}
