/*
 * Binds the delete-bike screen: the toolbar, description, subscription texts and warnings, the
 * manage subscriptions button, the four sections naming what deleting removes, and the
 * confirmation row with the delete button. A tap on the confirmation row only asks the
 * DeleteBikeView handler to toggle; nothing in this binding changes on that tap. The confirmed
 * flag changes only through setConfirmed, which stores it and enables or disables the delete
 * button. The delete click reaches the handler only when a handler is set and the stored flag is
 * true.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import app.databinding.BaseBinding;
import com.privalio.R;
import deletebike.DeleteBikeView;

/**
 * Binding of layout delete_bike: the subscription end dates and warnings, what deleting removes
 * (data, connected, services, insurance), the confirmation and the delete button.
 */
public class DeleteBikeBinding extends BaseBinding {
    public final Toolbar toolbar;
    public final TextView descriptionText;
    public final View subscriptionsLayout;
    public final TextView connectivityTitleText;
    public final TextView connectivityInfoText;
    public final TextView insuranceTitleText;
    public final TextView insuranceInfoText;
    public final TextView dripWarningText;
    public final TextView cancelWarningText;
    public final Button manageSubscriptionsButton;
    public final TextView statusText;
    public final TextView sectionsTitle;
    public final TextView dataSection;
    public final TextView connectedSection;
    public final TextView servicesSection;
    public final TextView insuranceSection;
    public final View deleteLayout;
    public final CheckBox confirmCheckbox;
    public final Button deleteBikeButton;
    private DeleteBikeView handler;
    /**
     * This flag stays false until setConfirmed is called, so the delete click does nothing before
     * then.
     */
    private boolean confirmed;

    private DeleteBikeBinding(View root) {
        super(root);
        toolbar = new Toolbar(find(R.id.delete_toolbar));
        descriptionText = find(R.id.description_text);
        subscriptionsLayout = find(R.id.subscriptions_layout);
        connectivityTitleText = find(R.id.connectivity_title_text);
        connectivityInfoText = find(R.id.connectivity_info_text);
        insuranceTitleText = find(R.id.insurance_title_text);
        insuranceInfoText = find(R.id.insurance_info_text);
        dripWarningText = find(R.id.drip_warning_text);
        cancelWarningText = find(R.id.cancel_warning_text);
        manageSubscriptionsButton = find(R.id.manage_subscriptions_button);
        statusText = find(R.id.status_text);
        sectionsTitle = find(R.id.sections_title);
        dataSection = find(R.id.data_section);
        connectedSection = find(R.id.connected_section);
        servicesSection = find(R.id.services_section);
        insuranceSection = find(R.id.insurance_section);
        deleteLayout = find(R.id.delete_layout);
        confirmCheckbox = find(R.id.confirm_checkbox);
        deleteBikeButton = find(R.id.delete_bike_button);
        // The whole row takes the tap, not only the checkbox, and the checkbox's own state is not
        // read here.
        find(R.id.confirm_row).setOnClickListener(v -> { if (handler != null) handler.onConfirmToggled(); });
        // The click checks the stored flag as well as the button's enabled state, so it reaches
        // the handler only after setConfirmed(true).
        deleteBikeButton.setOnClickListener(v -> { if (handler != null && confirmed) handler.onDeleteBikeClicked(); });
    }

    public void setHandler(DeleteBikeView handler) {
        this.handler = handler;
    }

    public DeleteBikeView getHandler() {
        return handler;
    }

    /** Deleting is possible only once the rider has confirmed. */
    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
        deleteBikeButton.setEnabled(confirmed);
    }

    public boolean getConfirmed() {
        return confirmed;
    }

    /**
     * The four section setters only set text and never hide a section, so a null text leaves an
     * empty TextView in place.
     */
    public void setDataText(String text) {
        setSection(dataSection, text);
    }

    public void setConnectedText(String text) {
        setSection(connectedSection, text);
    }

    public void setServicesText(String text) {
        setSection(servicesSection, text);
    }

    public void setInsuranceText(String text) {
        setSection(insuranceSection, text);
    }

    private static void setSection(TextView section, String text) {
        section.setText(text);
    }

    public static DeleteBikeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new DeleteBikeBinding(inflate(inflater, R.layout.delete_bike, parent, attachToParent));
    }

    /** The toolbar's back button. */
    public static class Toolbar {
        private DeleteBikeView callback;

        /**
         * The toolbar binding keeps its own callback, separate from the screen's handler; both can
         * be set to the same DeleteBikeView.
         */
        Toolbar(View root) {
            root.findViewById(R.id.toolbar_back).setOnClickListener(v -> { if (callback != null) callback.onBackClicked(); });
        }

        public void setCallback(DeleteBikeView callback) {
            this.callback = callback;
        }
    }
}
