/*
 * Wraps the dealer_detail layout together with three nested bindings built on included views: the
 * header card, the contact part and the button bar. Each setter stores its value and updates the
 * views it drives at once, so the getters return what was last set rather than reading the views
 * back. The presenter is only kept here. The contact part's buttons and the button bar's buttons
 * get click handlers only when setPresenter is called on those nested bindings themselves.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privalio.ctkit.sdk.data.Bike;
import com.privalio.ctkit.sdk.data.Dealer;

import app.dealer.contract.DealerFragmentCallbacks;
import com.privalio.R;

/**
 * Binding of layout dealer_detail: the bike's dealer. emptyDealer shows the dealer part (else the
 * no-dealer line), contentHidden folds its details away, fixed hides the change buttons, and the
 * action links the dealer while loading is false, else opens it in maps.
 */
public class DealerDetailBinding extends BaseBinding {
    /**
     * Built from the included header_card view; its close button is wired separately through
     * setOnCloseListener.
     */
    public final DealerHeaderBinding headerCard;
    public final DealerContactBinding includeContact;
    public final DealerButtonBarBinding phoneButtonBar;
    private final TextView bikeName;
    private final TextView dealerName;
    private final TextView dealerCity;
    private final View noneText;
    private final View dealerSection;
    private final View fixedText;
    private final View details;
    private DealerFragmentCallbacks presenter;
    private boolean loading;
    private boolean contentHidden;
    private Dealer dealer;
    private boolean fixed;
    private boolean emptyDealer;
    private Bike bike;

    private DealerDetailBinding(View root) {
        super(root);
        headerCard = new DealerHeaderBinding(find(R.id.header_card));
        includeContact = new DealerContactBinding(find(R.id.include_contact));
        phoneButtonBar = new DealerButtonBarBinding(find(R.id.phone_button_bar));
        bikeName = find(R.id.dealer_bike_name);
        dealerName = find(R.id.dealer_name);
        dealerCity = find(R.id.dealer_city);
        noneText = find(R.id.dealer_none_text);
        dealerSection = find(R.id.dealer_section);
        fixedText = find(R.id.dealer_fixed_text);
        details = find(R.id.fragment_dealer_container);
    }

    public static DealerDetailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return new DealerDetailBinding(inflate(inflater, R.layout.dealer_detail, parent, attach));
    }

    /**
     * Only stores the presenter and attaches no listener; see DealerContactBinding.setPresenter
     * and DealerButtonBarBinding.setPresenter.
     */
    public void setPresenter(DealerFragmentCallbacks presenter) {
        this.presenter = presenter;
    }

    public DealerFragmentCallbacks getPresenter() {
        return presenter;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        // Changes only the action button's label: true gives dealer_open_maps and false gives
        // dealer_link. A click still goes to onDealerActionClick in both cases.
        phoneButtonBar.action.setText(loading ? R.string.dealer_open_maps : R.string.dealer_link);
    }

    public boolean getLoading() {
        return loading;
    }

    public void setContentHidden(boolean contentHidden) {
        this.contentHidden = contentHidden;
        // true makes the details container GONE so it takes no space; false shows it again.
        details.setVisibility(contentHidden ? View.GONE : View.VISIBLE);
    }

    public boolean getContentHidden() {
        return contentHidden;
    }

    /**
     * Null and non-null are mirror cases. With null, the name and city are cleared, the dealer
     * section goes and the none text appears. With a dealer, its name and city fill the section,
     * the section is shown and the none text goes.
     */
    public void setDealer(Dealer dealer) {
        this.dealer = dealer;
        dealerName.setText(dealer == null ? null : dealer.getName());
        dealerCity.setText(dealer == null ? null : dealer.getCity());
        dealerSection.setVisibility(dealer == null ? View.GONE : View.VISIBLE);
        noneText.setVisibility(dealer == null ? View.VISIBLE : View.GONE);
    }

    public Dealer getDealer() {
        return dealer;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
        fixedText.setVisibility(fixed ? View.VISIBLE : View.GONE);
        // The fixed text and the contact part are exclusive: true shows the fixed text and hides
        // the part holding the choose and unlink buttons, and false does the reverse.
        includeContact.getRoot().setVisibility(fixed ? View.GONE : View.VISIBLE);
    }

    public boolean getFixed() {
        return fixed;
    }

    public void setEmptyDealer(boolean emptyDealer) {
        this.emptyDealer = emptyDealer;
        // Only the unlink button's visibility follows this flag: true shows it, false hides it.
        includeContact.unlink.setVisibility(emptyDealer ? View.VISIBLE : View.GONE);
    }

    public boolean getEmptyDealer() {
        return emptyDealer;
    }

    public void setBike(Bike bike) {
        this.bike = bike;
        // With a bike, the label is the dealer_of_bike string formatted with the bike's name,
        // using the root view's context; null clears the label.
        bikeName.setText(bike == null ? null : getRoot().getContext().getString(R.string.dealer_of_bike, bike.getName()));
    }

    public Bike getBike() {
        return bike;
    }

    /** Binding of layout dealer_contact: choose another dealer, or unlink this one. */
    public static class DealerContactBinding extends BaseBinding {
        final View unlink;
        private DealerFragmentCallbacks presenter;

        DealerContactBinding(View root) {
            super(root);
            unlink = find(R.id.dealer_unlink_button);
        }

        /**
         * Wires choose to showDealersMap and unlink to onUnlinkClick. The choose button is looked
         * up on each call rather than kept in a field.
         */
        public void setPresenter(DealerFragmentCallbacks presenter) {
            this.presenter = presenter;
            find(R.id.dealer_choose_button).setOnClickListener(v -> presenter.showDealersMap());
            unlink.setOnClickListener(v -> presenter.onUnlinkClick());
        }

        public DealerFragmentCallbacks getPresenter() {
            return presenter;
        }
    }

    /** Binding of layout dealer_button_bar: the dealer action and the arrow that folds the details. */
    public static class DealerButtonBarBinding extends BaseBinding {
        public final ImageView expandArrow;
        final TextView action;
        private DealerFragmentCallbacks presenter;

        DealerButtonBarBinding(View root) {
            super(root);
            expandArrow = find(R.id.expand_arrow);
            action = find(R.id.dealer_action_button);
        }

        public void setPresenter(DealerFragmentCallbacks presenter) {
            this.presenter = presenter;
            // The action button reports onDealerActionClick and the arrow reports onToggleDetails;
            // the details fold only through setContentHidden on the outer binding.
            action.setOnClickListener(v -> presenter.onDealerActionClick());
            expandArrow.setOnClickListener(v -> presenter.onToggleDetails());
        }

        public DealerFragmentCallbacks getPresenter() {
            return presenter;
        }
    }
}
