/*
 * Wraps the inflated subscription layout: the private constructor looks up every view once, and
 * the static inflate is the only way to get an instance. Each setter writes its value both to a
 * field and to its view, so the getters return the last value set, not what the view shows now.
 * The manage, remove and disconnect clicks go to the one SubscriptionActions listener set with
 * setListener. The header's close button goes to Header's own listener, which must be set on
 * headerView separately. Start and end dates only reach their views and have no getters.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.databinding.BaseBinding;
import com.bumptech.glide.Glide;
import com.privalio.R;
import com.privalio.ctkit.sdk.data.Bike;
import contract.SubscriptionActions;

/**
 * Binding of layout subscription: the bike's connectivity subscription (header with the bike,
 * provider logo, dates) and the manage row whose sheet removes or disconnects the bike.
 */
public class SubscriptionBinding extends BaseBinding {
    public final View headerContainer;
    public final Header headerView;
    public final LogoRow logoRow;
    public final ConnectivityRow connectivityRow;
    public final ManageRow manageRow;
    public final View footer;
    private final TextView bikeName;
    private final ImageView bikeImageView;
    private final TextView startDateView;
    private final TextView endDateView;
    private final TextView manageButton;
    private final TextView removeButton;
    private SubscriptionActions listener;
    private Bike bike;
    private String bikeImage;
    private String titleText;
    private String actionLabel;
    private boolean manageable;
    private boolean connected;

    private SubscriptionBinding(View root) {
        super(root);
        headerContainer = find(R.id.header_container);
        // Header keeps its own listener, so setListener on the binding does not reach the close
        // button; callers set both.
        headerView = new Header(find(R.id.subscription_header_title), find(R.id.subscription_header_close));
        logoRow = new LogoRow(find(R.id.logo_row), find(R.id.subscription_logo));
        connectivityRow = new ConnectivityRow(find(R.id.connectivity_row), new Label(find(R.id.connectivity_label)));
        manageRow = new ManageRow(find(R.id.manage_row), find(R.id.manage_sheet));
        footer = find(R.id.subscription_footer);
        bikeName = find(R.id.subscription_bike_name);
        bikeImageView = find(R.id.subscription_bike_image);
        startDateView = find(R.id.subscription_start_date);
        endDateView = find(R.id.subscription_end_date);
        manageButton = find(R.id.manage_button);
        removeButton = find(R.id.manage_remove);
        // The listener is read when the click happens, not when it is wired, so setListener may
        // come after construction or replace an earlier one; while it is null, clicks do nothing.
        manageButton.setOnClickListener(v -> { if (listener != null) listener.showManageSheet(); });
        removeButton.setOnClickListener(v -> { if (listener != null) listener.onRemoveClick(); });
        // The disconnect view is found only to wire its click and is not kept in a field.
        find(R.id.manage_disconnect).setOnClickListener(v -> { if (listener != null) listener.onDisconnectClick(); });
    }

    public void setListener(SubscriptionActions listener) {
        this.listener = listener;
    }

    public SubscriptionActions getListener() {
        return listener;
    }

    public void setBike(Bike bike) {
        this.bike = bike;
        // A null bike clears the name text instead of leaving the previous bike's name.
        bikeName.setText(bike == null ? null : bike.getName());
    }

    public Bike getBike() {
        return bike;
    }

    /** An empty address leaves the placeholder. */
    public void setBikeImage(String bikeImage) {
        this.bikeImage = bikeImage;
        // The field keeps the value even when it is empty. Only a non-empty address starts a Glide
        // load, which is tied to the image view and replaces what it shows. Null or "" leaves the
        // view as it was.
        if (bikeImage != null && !bikeImage.isEmpty()) Glide.with(bikeImageView).load(bikeImage).into(bikeImageView);
    }

    public String getBikeImage() {
        return bikeImage;
    }

    public void setStartDate(String startDate) {
        startDateView.setText(startDate);
    }

    public void setEndDate(String endDate) {
        endDateView.setText(endDate);
    }

    /** The label of the remove action. */
    public void setTitleText(String titleText) {
        this.titleText = titleText;
        removeButton.setText(titleText);
    }

    public String getTitleText() {
        return titleText;
    }

    /** The label of the manage button. */
    public void setActionLabel(String actionLabel) {
        this.actionLabel = actionLabel;
        manageButton.setText(actionLabel);
    }

    public String getActionLabel() {
        return actionLabel;
    }

    /** Without management the manage button is hidden. */
    public void setManageable(boolean manageable) {
        this.manageable = manageable;
        // GONE rather than INVISIBLE, so a hidden manage button takes no room in the row.
        manageButton.setVisibility(manageable ? View.VISIBLE : View.GONE);
    }

    public boolean isManageable() {
        return manageable;
    }

    /** The dates show while the bike has a connectivity subscription. */
    public void setConnected(boolean connected) {
        this.connected = connected;
        // Both dates switch together. Text set through setStartDate and setEndDate stays in the
        // views while they are hidden and shows again when connected turns true.
        startDateView.setVisibility(connected ? View.VISIBLE : View.GONE);
        endDateView.setVisibility(connected ? View.VISIBLE : View.GONE);
    }

    public boolean getConnected() {
        return connected;
    }

    public static SubscriptionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The layout is inflated through BaseBinding's four-argument inflate, with parent and
        // attachToParent passed through unchanged, and the root view is then wrapped.
        return new SubscriptionBinding(inflate(inflater, R.layout.subscription, parent, attachToParent));
    }

    /** The header: the screen's title and its close button. */
    public static class Header {
        private final TextView title;
        private SubscriptionActions listener;

        Header(TextView title, View close) {
            this.title = title;
            // Like the binding's own clicks, this reads Header's listener at click time and
            // ignores the click while it is null.
            close.setOnClickListener(v -> { if (listener != null) listener.onCloseClick(); });
        }

        public void setListener(SubscriptionActions listener) {
            this.listener = listener;
        }

        public void setTitle(String text) {
            title.setText(text);
        }
    }

    public static class LogoRow {
        public final View root;
        public final ImageView logo;

        LogoRow(View root, ImageView logo) {
            this.root = root;
            this.logo = logo;
        }
    }

    public static class Label {
        private final TextView view;

        Label(TextView view) {
            this.view = view;
        }

        public void setLabel(String text) {
            view.setText(text);
        }
    }

    public static class ConnectivityRow {
        public final View root;
        public final Label label;

        ConnectivityRow(View root, Label label) {
            this.root = root;
            this.label = label;
        }
    }

    /** The manage row; its sheet (row) holds the remove and disconnect actions. */
    public static class ManageRow {
        public final View root;
        public final View row;

        ManageRow(View root, View row) {
            this.root = root;
            this.row = row;
        }
    }
}
