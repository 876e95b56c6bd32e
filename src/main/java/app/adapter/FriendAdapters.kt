/*
 * Two RecyclerView adapters over fixed lists share one row holder and one helper that inflates a
 * row layout into the parent. Each bind writes the invite's display name into the holder and sets
 * click listeners that hand that row's InviteModel to a listener given at construction.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.contract.FriendSelectionListener
import app.contract.InviteActionListener
import app.model.FriendItem
import com.privalio.R
import com.privalio.ctkit.sdk.data.InviteModel

/** A row holder of the friend lists. */
class FriendRowHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Both item_friend and item_pending_request go through this holder, so each layout needs a
     * friend_name view, or making a holder throws.
     */
    val name: TextView = view.findViewById<TextView>(R.id.friend_name)!!
}

/**
 * attachToRoot is false because the RecyclerView adds the row view to the parent itself.
 */
private fun row(parent: ViewGroup, layout: Int) = FriendRowHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))

/** The friends who share the bike; tapping one selects it. */
class FriendsAdapter(private val friends: List<FriendItem>, private val listener: FriendSelectionListener, private val tag: String) :
    RecyclerView.Adapter<FriendRowHolder>() {

    override fun getItemCount() = friends.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = row(parent, R.layout.item_friend)

    override fun onBindViewHolder(holder: FriendRowHolder, position: Int) {
        val invite = friends[position].invite
        holder.name.text = invite.displayName
        // The listener is set again on every bind, so a recycled holder reports the invite at its
        // current position, not the one it showed before.
        holder.itemView.setOnClickListener { listener.showSelectedFriend(invite) }
    }
}

/** The requests to share the bike, each with accept and decline. */
class PendingRequestsAdapter(private val requests: List<InviteModel>, private val listener: InviteActionListener) :
    RecyclerView.Adapter<FriendRowHolder>() {

    override fun getItemCount() = requests.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = row(parent, R.layout.item_pending_request)

    override fun onBindViewHolder(holder: FriendRowHolder, position: Int) {
        val invite = requests[position]
        holder.name.text = invite.displayName
        // Both buttons are looked up on each bind, so the pending-request layout must contain
        // accept_button and decline_button.
        holder.itemView.findViewById<View>(R.id.accept_button).setOnClickListener { listener.acceptRequest(invite) }
        holder.itemView.findViewById<View>(R.id.decline_button).setOnClickListener { listener.rejectRequest(invite) }
    }
}
