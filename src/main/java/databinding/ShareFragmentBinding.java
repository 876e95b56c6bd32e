/*
 * Binds the invite screen for a bike: a contact header, a title block and a Content card holding
 * the invite link. The outer binding only stores a BikeListener and a Bike for the caller. The
 * card's buttons get their callbacks solely from Content.setListener, and the card's enable flags
 * decide which link button is visible.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.privalio.R;
import com.privalio.ctkit.sdk.data.Bike;

import app.databinding.BaseBinding;
import app.databinding.TheftTitleBarBinding;
import invite.BikeListener;

/** Binding of layout share_fragment: a bike's invite link and what can be done with it. */
public class ShareFragmentBinding extends BaseBinding {
    public final TheftTitleBarBinding contactHeader;
    public final View headerView;
    public final TextView titleView;
    public final TextView subtitleView;
    public final Content content;
    /**
     * Kept for getListener only; setting it does not reach the Content buttons.
     */
    private BikeListener listener;
    /**
     * Only stored for getBike; nothing in this binding reads it.
     */
    private Bike bike;

    private ShareFragmentBinding(View root) {
        super(root);
        contactHeader = TheftTitleBarBinding.bind(find(R.id.contact_header));
        headerView = find(R.id.header_view);
        titleView = find(R.id.title_view);
        subtitleView = find(R.id.subtitle_view);
        // The content root must be a CardView, because Content casts it.
        content = new Content(find(R.id.content));
    }

    public static ShareFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return new ShareFragmentBinding(inflate(inflater, R.layout.share_fragment, parent, attach));
    }

    public void setListener(BikeListener listener) {
        this.listener = listener;
    }

    public BikeListener getListener() {
        return listener;
    }

    public void setBike(Bike bike) {
        this.bike = bike;
    }

    public Bike getBike() {
        return bike;
    }

    /**
     * Binding of layout share_content: the link with copy and share; without a code of its own
     * (share and copy enabled) the link can be loaded, with one it can be removed.
     */
    public static class Content extends BaseBinding {
        public final CardView cardView;
        public final TextView linkText;
        public final Button copyButton;
        public final Button shareButton;
        public final View removeLinkButton;
        public final View loadLinkButton;
        private String link;
        private boolean shareEnabled;
        private boolean copyEnabled;

        Content(View root) {
            super(root);
            cardView = (CardView) root;
            linkText = find(R.id.link_text);
            copyButton = find(R.id.copy_button);
            shareButton = find(R.id.share_button);
            removeLinkButton = find(R.id.remove_link_button);
            loadLinkButton = find(R.id.load_link_button);
        }

        public void setListener(BikeListener listener) {
            // Each lambda captures the parameter, so calling this again replaces all four
            // handlers. removeLinkButton reports onShare and loadLinkButton reports onUnshare.
            copyButton.setOnClickListener(v -> listener.copyLink());
            shareButton.setOnClickListener(v -> listener.shareInvitation());
            removeLinkButton.setOnClickListener(v -> listener.onShare());
            loadLinkButton.setOnClickListener(v -> listener.onUnshare());
        }

        public void setLink(String link) {
            // Stored apart from the view's text, so getShareLink returns exactly the last value
            // set, or null before any call.
            this.link = link;
            linkText.setText(link);
        }

        /** The link that is shared. */
        public String getShareLink() {
            return link;
        }

        public void setShareEnabled(boolean enabled) {
            shareEnabled = enabled;
            // Enabled hides the remove button and disabled shows it; for example,
            // setShareEnabled(true) makes removeLinkButton GONE.
            removeLinkButton.setVisibility(enabled ? View.GONE : View.VISIBLE);
        }

        public boolean getShareEnabled() {
            return shareEnabled;
        }

        public void setCopyEnabled(boolean enabled) {
            copyEnabled = enabled;
            // Works the opposite way to setShareEnabled: enabled shows the load button and
            // disabled sets it GONE. Neither flag touches copyButton or shareButton.
            loadLinkButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }

        public boolean getCopyEnabled() {
            return copyEnabled;
        }
    }
}
