package app.bike.share

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.LinearLayoutManager
import app.R
import app.adapter.FriendsAdapter
import app.adapter.PendingRequestsAdapter
import app.analytics.Analytics
import base.BaseFragment
import app.contract.BikeInvitesView
import app.contract.FriendListView
import app.contract.FriendSelectionListener
import app.contract.InviteActionListener
import app.databinding.FriendListBinding
import app.level.LevelUtil
import app.model.FriendItem
import selvovo.BikeInvitesPresenter
import app.ui.BikeCallback
import app.util.ContactDialog
import com.privalio.ctkit.sdk.data.InviteModel

/**
 * Friend-sharing list. The presenter is attached in onViewCreated and fills the pending and friend
 * lists through the view callbacks.
 */
class FriendListFragment : BaseFragment<Any>(), BikeInvitesView,
    InviteActionListener, FriendListView, FriendSelectionListener, BikeCallback {

    private var pendingAdapter: PendingRequestsAdapter? = null
    private var friendsAdapter: FriendsAdapter? = null
    private var cardHeight: Int = 0
    private var selectedFriend: InviteModel? = null
    private var inviteRequested = false
    private var bottomHeight: Int = 0
    private var animator: ContactDialog? = null
    private var binding: FriendListBinding? = null
    private var presenter: BikeInvitesPresenter? = null
    /**
     * These lists are cleared and refilled in place, never reassigned, so they stay the instances
     * handed to the adapters in P6.
     */
    private var friends = ArrayList<InviteModel>()
    private var pendingRequests = ArrayList<InviteModel>()
    private var bikeName = ""
    /**
     * friendItems holds one FriendItem per entry in friends, in the same order.
     */
    private var friendItems = ArrayList<FriendItem>()

    override fun onActionClicked() {}

    override fun playAnimation() {
        if (animator != null) {
            animator!!.play(context, binding?.inviteCard?.cardView)
        }
    }

    override fun setBikeName(bikeName: String) {
        this.bikeName = bikeName
    }

    override fun onError(throwable: Throwable) {
        BaseFragment.createAlertDialog(context, getString(R.string.an_error_has_occurred), getString(R.string.us_contact_can_help))
            .setPositiveButton(getString(R.string.us_contact_ok)) { di, i -> di.dismiss() }
            .setCancelable(true).show()
    }

    /**
     * Sends cancelInvite for the friend last passed to showSelectedFriend. It does nothing if none
     * was selected or its id is null. Loading is cleared again by setFriends or showNoFriends.
     */
    override fun acceptSelected() {
        if (selectedFriend?.id != null) {
            binding?.isLoading = true
            presenter?.cancelInvite(selectedFriend?.id!!)
            if (animator != null) {
                animator!!.play(context, binding?.inviteCard?.cardView)
            }
        }
    }

    /**
     * Invites without an id are ignored here and in rejectRequest.
     */
    override fun acceptRequest(friend: InviteModel) {
        val id = friend.id
        if (id != null) {
            presenter?.acceptInvite(id)
        }
    }

    override fun rejectRequest(friend: InviteModel) {
        val id = friend.id
        if (id != null) {
            presenter?.declineInvite(id)
        }
    }

    /**
     * Entries may arrive before the view exists. The binding is then skipped, but the lists are
     * still updated.
     */
    override fun setFriends(friends: ArrayList<InviteModel>) {
        if (binding != null) {
            binding!!.friendsTitle.visibility = View.VISIBLE
            binding!!.friendsList.visibility = View.VISIBLE
            binding!!.isLoading = false
        }
        this.friends.clear()
        this.friends.addAll(friends)
        // friendItems is rebuilt from friends so both keep the same length and order.
        friendItems.clear()
        for (invite in this.friends) {
            friendItems.add(FriendItem(invite))
        }
        friendsAdapter?.notifyDataSetChanged()
    }

    override fun setPendingRequests(pendingRequests: ArrayList<InviteModel>) {
        if (binding != null) {
            binding!!.pendingTitle.visibility = View.VISIBLE
            binding!!.pendingList.visibility = View.VISIBLE
        }
        this.pendingRequests.clear()
        this.pendingRequests.addAll(pendingRequests)
        pendingAdapter?.notifyDataSetChanged()
    }

    override fun showSelectedFriend(friend: InviteModel) {
        // Kept for acceptSelected.
        selectedFriend = friend
        if (binding?.inviteCard != null && binding?.inviteCard?.inviteText != null) {
            binding?.inviteCard?.inviteText?.text =
                String.format(getString(R.string.friendSelected), friend.displayName, bikeName)
        }
        if (animator != null) {
            animator!!.reset(context, binding?.inviteCard?.cardView)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = BikeInvitesPresenter()
        pendingAdapter = PendingRequestsAdapter(pendingRequests, this@FriendListFragment)
        // Wraps any friends already held. On a new instance both lists are empty, so nothing is
        // added.
        for (invite in friends) {
            friendItems.add(FriendItem(invite))
        }
        friendsAdapter = FriendsAdapter(friendItems, this@FriendListFragment, "com.privalio.FriendListFragment")
        animator = ContactDialog()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FriendListBinding.inflate(inflater, container, false)
        val root = binding?.root
        if (root != null) {
            LevelUtil.applyBackground(root, requireActivity())
        }

        return binding?.root
    }

    private fun showInviteScreen() {
        val inviteFragment = ShareBikeFragment.newInstance()
        LevelUtil.openLevel(requireActivity(), inviteFragment, "com.privalio.InviteFriendFragment")
    }

    override fun goBack() {
        activity?.supportFragmentManager?.popBackStack()
    }

    override fun showNoFriends() {
        if (binding != null) {
            binding!!.friendsTitle.visibility = View.GONE
            binding!!.friendsList.visibility = View.GONE
            binding!!.isLoading = false
        }
        // inviteRequested is set only by onLoadFailed. The invite screen therefore opens only when
        // a failed load is followed by an empty friend list.
        if (inviteRequested) {
            showInviteScreen()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.start()
    }

    override fun onLoadFailed() {
        // Arms showNoFriends to open the invite screen and hides the pending section.
        inviteRequested = true
        if (binding != null) {
            binding!!.pendingTitle.visibility = View.GONE
            binding!!.pendingList.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackScreen("share.friendList")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        subscribeToEvents()
        if (binding != null) {
            binding!!.listener = this
            binding!!.inviteCard.setListener(this)
            binding!!.isLoading = false
            // Attached here, after the binding exists, so callbacks that need views can reach
            // them.
            presenter?.attachView(this)

            binding!!.pendingList.setHasFixedSize(true)
            binding!!.pendingList.layoutManager = LinearLayoutManager(binding!!.pendingList.context)
            binding!!.pendingList.adapter = pendingAdapter

            binding!!.friendsList.setHasFixedSize(true)
            binding!!.friendsList.layoutManager =
                LinearLayoutManager(binding!!.friendsList.context)
            binding!!.friendsList.adapter = friendsAdapter

            // Measure the invite card and bottom view once after the first layout
            binding!!.root.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                // Removes itself on the first call so the heights are measured once. Until then
                // cardHeight and bottomHeight stay 0.
                override fun onGlobalLayout() {
                    if (binding?.root?.viewTreeObserver != null) {
                        binding?.root?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    }
                    cardHeight = binding!!.inviteCard.cardView.measuredHeight
                    bottomHeight = binding!!.bottomView.measuredHeight
                }
            })
            binding!!.header.setListener(this)
            binding!!.header.setTitle(context?.getString(R.string.friendsTitle))
        }
    }

    companion object {
        fun create(): FriendListFragment {
            return FriendListFragment()
        }

        /** The form the settings screen opens it with. */
        fun newInstance() = create()
    }

}
