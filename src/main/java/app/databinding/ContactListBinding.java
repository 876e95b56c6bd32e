/*
 * Wraps the contact_list layout so a ContactListView can react to its back and save buttons, and
 * so the list and a loading overlay can be driven from code. setCallback wires both buttons. Save
 * first raises the overlay and then asks the callback to refresh the adapter. Nothing in this
 * binding lowers the overlay again; that takes a later setLoading(false).
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.privalio.R;

import emergencycontact.view.ContactListView;

/** Binding of layout contact_list: friends to pick emergency contacts from, saved together. */
public class ContactListBinding extends BaseBinding {
    public final RecyclerView recyclerView;
    public final View backButton;
    public final View saveButton;
    public final View loadingView;
    private ContactListView callback;
    private boolean loading;

    private ContactListBinding(View root) {
        super(root);
        recyclerView = find(R.id.recycler_view);
        backButton = find(R.id.contacts_back_button);
        saveButton = find(R.id.contacts_save_button);
        loadingView = find(R.id.loading_view);
    }

    public static ContactListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return new ContactListBinding(inflate(inflater, R.layout.contact_list, parent, attach));
    }

    /**
     * The click lambdas capture the parameter, so calling this again rewires both buttons to the
     * new callback.
     */
    public void setCallback(ContactListView callback) {
        this.callback = callback;
        backButton.setOnClickListener(v -> callback.goBack());
        saveButton.setOnClickListener(v -> {
            setLoading(true);
            callback.refreshAdapter();
        });
    }

    public ContactListView getCallback() {
        return callback;
    }

    /**
     * Keeps the flag and the overlay in step: true shows loadingView, and false makes it GONE so
     * it takes no space.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public boolean getLoading() {
        return loading;
    }
}
