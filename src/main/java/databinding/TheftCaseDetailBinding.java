/*
 * Wraps the inflated theft_case_detail layout and exposes its views as public fields. setModel
 * wires the share, report and close buttons to a TheftCaseListener. The case's tracking link is
 * kept only as the text of the code view: open writes it, and title reads it back to build the
 * share text from the bike's name, the bike type and that link. Other setters keep their value for
 * the getters, and some also update a view, such as the bike name title, the date and the copy
 * feedback.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privalio.R;
import com.privalio.ctkit.sdk.data.Bike;
import com.privalio.ctkit.sdk.data.TheftCase;

import app.databinding.BaseBinding;
import listener.TheftCaseListener;

/** Binding of layout theft_case_detail: the dashboard of a theft case. */
public class TheftCaseDetailBinding extends BaseBinding {
    public final ViewGroup theftCaseLayout;
    public final TextView titleView;
    public final TextView dateText;
    public final ImageView logo;
    public final Button actionRight;
    public final TextView code;
    public final TextView copiedText;
    public final TextView policeLabel;
    public final TextView switch2;
    public final View policeAction;
    public final View actionsButton;
    private TheftCaseListener model;
    private TheftCase theftCase;
    private Bike bike;
    private String bikeType;
    private String date;
    private Object countries;
    private boolean showCopyFeedback;

    private TheftCaseDetailBinding(View root) {
        super(root);
        theftCaseLayout = find(R.id.theft_case_layout);
        titleView = find(R.id.title_view);
        dateText = find(R.id.date_text);
        logo = find(R.id.logo);
        actionRight = find(R.id.action_right);
        code = find(R.id.code);
        copiedText = find(R.id.copied_text);
        policeLabel = find(R.id.police_label);
        switch2 = find(R.id.switch2);
        policeAction = find(R.id.police_action);
        actionsButton = find(R.id.actions_button);
    }

    public static TheftCaseDetailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return new TheftCaseDetailBinding(inflate(inflater, R.layout.theft_case_detail, parent, attach));
    }

    /** Shows the case's tracking link, the text that is shared. */
    public void open(String url) {
        // The code view is the only place the link is held, so whatever is shown there is what
        // title shares.
        code.setText(url);
    }

    /** The text shared for the case: the bike and its tracking link; null while there is no link. */
    public String title() {
        // Reads the link back from the view, so the share text always matches what the screen
        // shows.
        CharSequence link = code.getText();
        // Example: before open is called, or after open(""), the text is empty and title returns
        // null.
        if (link == null || link.length() == 0) return null;
        String name = bike != null ? bike.getName() : null;
        // The string resource is formatted with name, bikeType and link in that order. A null bike
        // or an unset bikeType is passed as null to the format.
        return getRoot().getContext().getString(R.string.theft_share_text, name, bikeType, link);
    }

    public void setModel(TheftCaseListener model) {
        this.model = model;
        // Each listener captures the model passed here, so a later setModel replaces all three
        // click handlers with ones bound to the new model.
        actionRight.setOnClickListener(v -> model.onShareReady());
        policeAction.setOnClickListener(v -> model.onReportClick());
        actionsButton.setOnClickListener(v -> model.closeScreen());
    }

    public TheftCaseListener getModel() {
        return model;
    }

    public void setTheftCase(TheftCase theftCase) {
        this.theftCase = theftCase;
    }

    public TheftCase getTheftCase() {
        return theftCase;
    }

    public void setBike(Bike bike) {
        this.bike = bike;
        // A null bike clears the title instead of keeping the previous name.
        titleView.setText(bike != null ? bike.getName() : null);
    }

    public Bike getBike() {
        return bike;
    }

    public void setBikeType(String bikeType) {
        this.bikeType = bikeType;
    }

    public String getBikeType() {
        return bikeType;
    }

    public void setDate(String date) {
        this.date = date;
        dateText.setText(date);
    }

    public String getDate() {
        return date;
    }

    public void setCountries(Object countries) {
        this.countries = countries;
    }

    public Object getCountries() {
        return countries;
    }

    public void setShowCopyFeedback(boolean show) {
        showCopyFeedback = show;
        // The copied feedback text is shown or removed from the layout by this flag alone.
        copiedText.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public boolean getShowCopyFeedback() {
        return showCopyFeedback;
    }
}
