/*
 * Wraps friend_list: a title bar bound with TheftTitleBarBinding, pending and friends lists each
 * under its own title, an invite card, a bottom view and a loading overlay. The FriendListView is
 * only stored here. The invite card's button is wired separately through InviteCard.setListener,
 * so setting the screen listener alone leaves that button without a handler.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.privalio.R;

import app.contract.FriendListView;
import app.contract.InviteActionListener;

/** Binding of layout friend_list: the requests and friends of a shared bike. */
public class FriendListBinding extends BaseBinding {
    public final TheftTitleBarBinding header;
    public final TextView pendingTitle;
    public final RecyclerView pendingList;
    public final TextView friendsTitle;
    public final RecyclerView friendsList;
    public final InviteCard inviteCard;
    public final View bottomView;
    public final View loadingView;
    private FriendListView listener;
    private boolean loading;

    private FriendListBinding(View root) {
        super(root);
        // The included header view is handed to TheftTitleBarBinding.bind, so it must carry the
        // ids that binding looks up.
        header = TheftTitleBarBinding.bind(find(R.id.header));
        pendingTitle = find(R.id.pending_title);
        pendingList = find(R.id.pending_list);
        friendsTitle = find(R.id.friends_title);
        friendsList = find(R.id.friends_list);
        inviteCard = new InviteCard(find(R.id.invite_card));
        bottomView = find(R.id.bottom_view);
        loadingView = find(R.id.loading_view);
    }

    public static FriendListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return new FriendListBinding(inflate(inflater, R.layout.friend_list, parent, attach));
    }

    public void setListener(FriendListView listener) {
        this.listener = listener;
    }

    public FriendListView getListener() {
        return listener;
    }

    /**
     * Keeps the flag and the overlay in step; isLoading returns the flag, not the view's state.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public boolean isLoading() {
        return loading;
    }

    /** Binding of layout friend_invite_card: the selected friend, whose access can be revoked. */
    public static class InviteCard extends BaseBinding {
        public final CardView cardView;
        public final TextView inviteText;
        public final View revokeButton;

        InviteCard(View root) {
            super(root);
            // The card's root itself must be a CardView, or this cast throws ClassCastException.
            cardView = (CardView) root;
            inviteText = find(R.id.invite_text);
            revokeButton = find(R.id.revoke_button);
        }

        /**
         * The listener is not stored; only the lambda keeps it, and a tap on revokeButton calls
         * acceptSelected on it. Calling this again replaces the handler.
         */
        public void setListener(InviteActionListener listener) {
            revokeButton.setOnClickListener(v -> listener.acceptSelected());
        }
    }
}
