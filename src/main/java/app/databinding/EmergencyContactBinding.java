/*
 * Wraps the emergency_contact layout, which holds a mode switch row, a contacts section with its
 * own switch row, a list summary and add button, a done footer, an in-screen dialog and a loading
 * overlay. The screen-level setCallback wires only the dialog's two buttons. Each Part wires its
 * row in its constructor to a listener that must be set on that Part through setListener. The
 * visibility and summary setters keep a field in step with their views, while the dialog text
 * getters read the text back from the views.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.privalio.R;

import base.ContactCallback;

/**
 * Binding of layout emergency_contact: the emergency mode switch, the contacts and a dialog in the
 * footer whose positive button invites (onInviteClick) and negative button cancels (onCancelClick).
 */
public class EmergencyContactBinding extends BaseBinding {
    public final Header header;
    public final EmergencyToggle emergencyToggle;
    public final View contactsSection;
    public final ContactToggle contactToggle;
    public final ContactList contactList;
    public final Footer footer;
    public final View dialogView;
    public final TextView dialogTitleView;
    public final TextView dialogMessageView;
    public final TextView positiveButton;
    public final TextView negativeButton;
    public final View loadingView;
    private ContactCallback callback;
    private boolean dialogVisible;
    private boolean loading;
    private boolean toggleEnabled;
    private String contactsSummary;

    private EmergencyContactBinding(View root) {
        super(root);
        // Built on the root itself, so the header title is looked up in the whole layout rather
        // than in an included view.
        header = new Header(root);
        emergencyToggle = new EmergencyToggle(find(R.id.emergency_toggle));
        contactsSection = find(R.id.contacts_section);
        contactToggle = new ContactToggle(find(R.id.contact_toggle));
        contactList = new ContactList(find(R.id.contact_list));
        footer = new Footer(find(R.id.footer_view));
        dialogView = find(R.id.dialog_view);
        dialogTitleView = find(R.id.dialog_title);
        dialogMessageView = find(R.id.dialog_message);
        positiveButton = find(R.id.positive_button);
        negativeButton = find(R.id.negative_button);
        loadingView = find(R.id.loading_view);
    }

    public static EmergencyContactBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return new EmergencyContactBinding(inflate(inflater, R.layout.emergency_contact, parent, attach));
    }

    /**
     * The lambdas capture the parameter, so each call rewires both dialog buttons; the Parts are
     * not given this callback.
     */
    public void setCallback(ContactCallback callback) {
        this.callback = callback;
        positiveButton.setOnClickListener(v -> callback.onInviteClick());
        negativeButton.setOnClickListener(v -> callback.onCancelClick());
    }

    public ContactCallback getCallback() {
        return callback;
    }

    public void setDialogVisible(boolean visible) {
        dialogVisible = visible;
        dialogView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean getDialogVisible() {
        return dialogVisible;
    }

    public void setDialogTitle(String title) {
        dialogTitleView.setText(title);
    }

    public String getDialogTitle() {
        // Converts the CharSequence the view holds into a String, so this returns the text shown
        // rather than a stored copy; the message and button text getters below work the same way.
        return String.valueOf(dialogTitleView.getText());
    }

    public void setDialogMessage(String message) {
        dialogMessageView.setText(message);
    }

    public String getDialogMessage() {
        return String.valueOf(dialogMessageView.getText());
    }

    public void setPositiveText(String text) {
        positiveButton.setText(text);
    }

    public String getPositiveText() {
        return String.valueOf(positiveButton.getText());
    }

    public void setNegativeText(String text) {
        negativeButton.setText(text);
    }

    public String getNegativeText() {
        return String.valueOf(negativeButton.getText());
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public boolean getLoading() {
        return loading;
    }

    /** True while emergency mode is off: then the contacts are not shown. */
    public void setToggleEnabled(boolean enabled) {
        toggleEnabled = enabled;
        // Example: setToggleEnabled(true) makes contactsSection GONE, and setToggleEnabled(false)
        // shows it.
        contactsSection.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    public boolean getToggleEnabled() {
        return toggleEnabled;
    }

    public void setContactsSummary(String summary) {
        // The field keeps the string as passed while the summary view displays it;
        // getContactsSummary returns the field.
        contactsSummary = summary;
        contactList.summary.setText(summary);
    }

    public String getContactsSummary() {
        return contactsSummary;
    }

    /** A part of the screen that tells the screen's callback when it is used. */
    public abstract static class Part {
        protected final View view;
        /**
         * Read when a row is tapped, not when the handler is attached. setListener may therefore
         * come after construction, but it must come before the first tap; a tap with no listener
         * set throws NullPointerException.
         */
        protected ContactCallback listener;

        Part(View view) {
            this.view = view;
        }

        public ContactCallback getListener() {
            return listener;
        }

        public void setListener(ContactCallback listener) {
            this.listener = listener;
        }
    }

    public static class Header extends Part {
        private final TextView title;

        Header(View root) {
            super(root);
            title = root.findViewById(R.id.header_title);
        }

        public void setHeaderTitle(String text) {
            title.setText(text);
        }

        public String getHeaderTitle() {
            return String.valueOf(title.getText());
        }
    }

    public static class EmergencyToggle extends Part {
        public final SwitchCompat toggleSwitch;

        EmergencyToggle(View row) {
            super(row);
            toggleSwitch = row.findViewById(R.id.toggle_switch);
            // A tap anywhere on the row, not only on the switch, reports onNextClick; the switch's
            // own state is not read here.
            row.setOnClickListener(v -> listener.onNextClick());
        }
    }

    public static class ContactToggle extends Part {
        public final SwitchCompat contactSwitch;

        ContactToggle(View row) {
            super(row);
            contactSwitch = row.findViewById(R.id.contact_switch);
            // Same pattern: a tap on the row reports onSelfContactToggled.
            row.setOnClickListener(v -> listener.onSelfContactToggled());
        }
    }

    public static class ContactList extends Part {
        final TextView summary;

        ContactList(View row) {
            super(row);
            summary = row.findViewById(R.id.contacts_summary);
            // Only the add button reports onAddContactClick; the summary text is filled through
            // setContactsSummary on the outer binding.
            row.findViewById(R.id.add_contact_button).setOnClickListener(v -> listener.onAddContactClick());
        }
    }

    public static class Footer extends Part {
        public final View footerView;

        Footer(View footer) {
            super(footer);
            // footerView is the same view the Part holds in view, exposed publicly.
            footerView = footer;
            footer.findViewById(R.id.done_button).setOnClickListener(v -> listener.onDoneClick());
        }
    }
}
