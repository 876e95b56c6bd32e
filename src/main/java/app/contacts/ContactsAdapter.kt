/*
 * Supplies a RecyclerView with one row per contact plus a single footer row appended after the
 * last contact. The view type picks which holder is inflated: contact rows get an
 * InviteContactViewHolder, and the footer gets an InfoViewHolder showing the invitation hint.
 * Tapping a contact card flips that contact's selection and rebinds the whole list.
 */
package app.contacts

import databinding.FooterBinding
import databinding.InviteItemBinding
import app.contacts.ContactItem
import app.invite.ui.InfoViewHolder
import app.invite.ui.InviteContactViewHolder
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.R

class ContactsAdapter(val mContacts: List<ContactItem>, private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Contact rows use the default view type that super returns, so this value only has to differ
     * from it.
     */
    private val FOOTER_VIEW_TYPE = 1

    /** The contacts, as the contact list reads them. */
    val contacts: List<ContactItem> get() = mContacts

    override fun getItemCount(): Int {
        return mContacts.size + 1 // Add 1 for the footer view
    }

    /**
     * The footer sits at index mContacts.size; for example, with 3 contacts, positions 0 to 2 are
     * contacts and position 3 is the footer.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == mContacts.size) FOOTER_VIEW_TYPE else super.getItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == FOOTER_VIEW_TYPE) {
            InfoViewHolder(FooterBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        } else {
            InviteContactViewHolder(InviteItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is InviteContactViewHolder) {
            val contact = mContacts[position]
            viewHolder.bindContact(contact)

            viewHolder.cardView.setOnClickListener {
                // The selection state lives on the ContactItem itself, so it survives rebinding
                // and recycling of holders.
                contact.setSelected(!contact.isSelected())
                notifyDataSetChanged()
            }
        }
        if (viewHolder is InfoViewHolder) {
            // The footer binds only the hint string, so its position is never used to index
            // mContacts.
            val text = context.getString(R.string.contact_invitation_hint)
            viewHolder.bindInfo(text)
        }
    }
}
