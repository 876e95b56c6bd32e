/*
 * Holds the views of a dealer card and fills them. setDealer writes the name, a comma-joined
 * address and three contact rows. setFragment hooks the close, action, route and row clicks to a
 * DealerInfoCallbacks, and the two flags set the action's label and the route's visibility. The
 * click handlers read the current dealer when tapped, so setDealer and setFragment may come in
 * either order. The clicks reach the callbacks only after setFragment.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.privalio.ctkit.sdk.data.Dealer;

import app.databinding.BaseBinding;
import com.privalio.R;
import dealer.DealerInfoCallbacks;

/**
 * Binding of layout dealer_info: a dealer's card. A contact row reports its label and value; the
 * action closes the card (popBackOnClose) or chooses the dealer; read-only cards offer no route.
 */
public class DealerInfoBinding extends BaseBinding {
    public final DealerInfoRowBinding websiteRow;
    public final DealerInfoRowBinding phoneRow;
    public final DealerInfoRowBinding emailRow;
    private final TextView name;
    private final TextView address;
    private final TextView action;
    private final View route;
    private DealerInfoCallbacks fragment;
    private Dealer dealer;
    private boolean popBackOnClose;
    private boolean readOnly;

    /**
     * Private: instances come only from inflate.
     */
    private DealerInfoBinding(View root) {
        super(root);
        websiteRow = new DealerInfoRowBinding(find(R.id.website_row));
        phoneRow = new DealerInfoRowBinding(find(R.id.phone_row));
        emailRow = new DealerInfoRowBinding(find(R.id.email_row));
        name = find(R.id.dealer_info_name);
        address = find(R.id.dealer_info_address);
        action = find(R.id.dealer_info_action);
        route = find(R.id.dealer_info_route);
    }

    public static DealerInfoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return new DealerInfoBinding(inflate(inflater, R.layout.dealer_info, parent, attach));
    }

    public void setFragment(DealerInfoCallbacks fragment) {
        this.fragment = fragment;
        // Each handler calls the fragment passed here, so a later call replaces all of them.
        find(R.id.dealer_info_close).setOnClickListener(v -> fragment.closeAndPopToFragment());
        // Calls onFinished whatever popBackOnClose says; the flag only picks the label.
        action.setOnClickListener(v -> fragment.onFinished());
        // Without a dealer, the callback gets a null location.
        route.setOnClickListener(v -> fragment.openInMaps(dealer == null ? null : dealer.getLocation()));
        for (DealerInfoRowBinding row : new DealerInfoRowBinding[]{websiteRow, phoneRow, emailRow}) {
            // Passes the texts the row shows; a hidden row, one with no value, cannot be tapped.
            row.getRoot().setOnClickListener(v -> fragment.onLinkClicked(row.label.getText().toString(), row.dataValue.getText().toString()));
        }
    }

    public DealerInfoCallbacks getFragment() {
        return fragment;
    }

    public void setDealer(Dealer dealer) {
        this.dealer = dealer;
        name.setText(dealer == null ? null : dealer.getName());
        // A null dealer empties the name and address and hides every contact row.
        address.setText(dealer == null ? null : join(dealer.getAddress(), dealer.getPostalCode(), dealer.getCity()));
        websiteRow.show(R.string.website, dealer == null ? null : dealer.getWebsite());
        phoneRow.show(R.string.phone, dealer == null ? null : dealer.getPhoneNumber());
        emailRow.show(R.string.email_address, dealer == null ? null : dealer.getEmail());
    }

    public Dealer getDealer() {
        return dealer;
    }

    public void setPopBackOnClose(boolean popBackOnClose) {
        this.popBackOnClose = popBackOnClose;
        // True shows the close label, false the select label.
        action.setText(popBackOnClose ? R.string.map_close : R.string.dealer_select);
    }

    public boolean getPopBackOnClose() {
        return popBackOnClose;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        // GONE, so the route takes no space on a read-only card.
        route.setVisibility(readOnly ? View.GONE : View.VISIBLE);
    }

    public boolean getReadOnly() {
        return readOnly;
    }

    /**
     * Joins the parts with commas, skipping nulls and empty strings: ("A", null, "C") gives "A,
     * C". If every part is null or empty, the result has no text.
     */
    private static String join(String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.isEmpty()) continue;
            // The separator goes before every kept part but the first, so there is no leading or
            // trailing comma.
            if (text.length() > 0) text.append(", ");
            text.append(part);
        }
        return text.toString();
    }

    /** Binding of layout dealer_info_row: a label and its value; a row without a value is hidden. */
    public static class DealerInfoRowBinding extends BaseBinding {
        public final TextView label;
        public final AppCompatTextView dataValue;

        DealerInfoRowBinding(View root) {
            super(root);
            label = find(R.id.data_label);
            dataValue = find(R.id.data_value);
        }

        void show(int labelRes, String value) {
            label.setText(labelRes);
            dataValue.setText(value);
            // Hides the row when value is null or empty; the label is set anyway.
            getRoot().setVisibility(value == null || value.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }
}
