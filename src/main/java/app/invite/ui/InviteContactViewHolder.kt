package app.invite.ui

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.subscription.AppHelper
import com.privalio.ctkit.sdk.data.InviteModel
import app.contacts.ContactItem
import databinding.InviteItemBinding

/**
 * ViewHolder that binds an invite contact to its list item view.
 */
internal class InviteContactViewHolder(private val binding: InviteItemBinding) :
    RecyclerView.ViewHolder(binding.root) {
    private var inviteModel: InviteModel? = null
    /**
     * Read-only outside this holder; refers to the card view inside the item binding.
     */
    var cardView: CardView = binding.cardView
        private set

    /**
     * Without an invite model, the row is cleared and nothing is bound for this contact.
     */
    fun bindContact(contact: ContactItem) {
        inviteModel = contact.inviteModel
        binding.inviteModel = null
        binding.contact = null
        binding.statusText.text = ""
        inviteModel?.let {
            binding.inviteModel = it
            binding.contact = contact

            // The time-ago text is written only when a status change date exists.
            it.statusChangeDate?.let { statusChangeDate ->
                binding.statusText.let { statusTextView ->
                    AppHelper.setTimeAgoText(
                        statusTextView.context,
                        statusChangeDate,
                        statusTextView
                    )
                }
            }
        }
    }
}
