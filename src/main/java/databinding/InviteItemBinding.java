/*
 * Binds one invite row: a card with a name, a status line and a check box. setInviteModel fills
 * the name from the model, and setContact sets the check box from the contact's selected state.
 * The two setters are independent, and the getters return whatever was set last.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.privalio.R;
import com.privalio.ctkit.sdk.data.InviteModel;

import app.contacts.ContactItem;
import app.databinding.BaseBinding;

/** Binding of layout invite_item: a friend to pick as emergency contact. */
public class InviteItemBinding extends BaseBinding {
    public final CardView cardView;
    public final TextView contactName;
    public final AppCompatTextView statusText;
    public final CheckBox contactSelected;
    private InviteModel inviteModel;
    private ContactItem contact;

    private InviteItemBinding(View root) {
        super(root);
        // The root is cast to CardView, so the layout's top element must be a CardView or
        // construction throws ClassCastException.
        cardView = (CardView) root;
        contactName = find(R.id.contact_name);
        statusText = find(R.id.status_text);
        contactSelected = find(R.id.contact_selected);
    }

    public static InviteItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return new InviteItemBinding(inflate(inflater, R.layout.invite_item, parent, attach));
    }

    public void setInviteModel(InviteModel inviteModel) {
        this.inviteModel = inviteModel;
        // A null model clears the name instead of failing.
        contactName.setText(inviteModel != null ? inviteModel.getDisplayName() : null);
    }

    public InviteModel getInviteModel() {
        return inviteModel;
    }

    public void setContact(ContactItem contact) {
        this.contact = contact;
        // A null contact leaves the box unchecked. The selected state is read once here, so later
        // changes to the contact are not reflected until setContact is called again.
        contactSelected.setChecked(contact != null && contact.isSelected());
    }

    public ContactItem getContact() {
        return contact;
    }
}
