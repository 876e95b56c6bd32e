/*
 * Wraps the inflated troubleshooting layout for one card. The constructor sends header clicks to
 * onCardClicked and help pages clicks to onShowIssuesClicked on whatever
 * TroubleshootingCardCallbacks is set at that moment. Each setter keeps its value for the getter
 * and most also write their view. The subtitle's presence and the card's expanded state decide
 * whether the subtitle and the tap hint are visible.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.databinding.BaseBinding;
import callbacks.TroubleshootingCardCallbacks;
import com.privalio.R;

/**
 * Binding of layout troubleshooting: one card with its header (title, subtitle, status button,
 * hint), the rows of its step and the help pages button. The header takes the card's clicks and
 * the help pages button opens the issues, while a click listener is set.
 */
public class TroubleshootingBinding extends BaseBinding {
    public final View cardHeader;
    public final TextView statusButton;
    public final LinearLayout troubleshootingLayout;
    public final TextView helpPagesButton;
    private final TextView titleView;
    private final TextView subtitleView;
    private final TextView hintView;
    private String cardTitle;
    private String cardSubtitle;
    private String statusText;
    private String buttonHint;
    private Boolean expanded;
    private Boolean helpPagesVisible;
    private TroubleshootingCardCallbacks clickListener;

    private TroubleshootingBinding(View root) {
        super(root);
        cardHeader = find(R.id.card_header);
        statusButton = find(R.id.status_button);
        troubleshootingLayout = find(R.id.troubleshooting_layout);
        helpPagesButton = find(R.id.help_pages_button);
        titleView = find(R.id.card_title);
        subtitleView = find(R.id.card_subtitle);
        hintView = find(R.id.button_hint);
        // Both listeners read clickListener at click time, so it can be set or replaced after
        // inflation; while it is null, clicks are ignored.
        cardHeader.setOnClickListener(v -> { if (clickListener != null) clickListener.onCardClicked(); });
        helpPagesButton.setOnClickListener(v -> { if (clickListener != null) clickListener.onShowIssuesClicked(); });
    }

    public void setCardTitle(String cardTitle) {
        this.cardTitle = cardTitle;
        titleView.setText(cardTitle);
    }

    public String getCardTitle() {
        return cardTitle;
    }

    public void setCardSubtitle(String cardSubtitle) {
        this.cardSubtitle = cardSubtitle;
        subtitleView.setText(cardSubtitle);
        // Only null hides the subtitle. An empty string keeps the view visible with no text.
        subtitleView.setVisibility(cardSubtitle == null ? View.GONE : View.VISIBLE);
    }

    public String getCardSubtitle() {
        return cardSubtitle;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
        statusButton.setText(statusText);
    }

    public String getStatusText() {
        return statusText;
    }

    public void setButtonHint(String buttonHint) {
        this.buttonHint = buttonHint;
        hintView.setText(buttonHint);
    }

    public String getButtonHint() {
        return buttonHint;
    }

    /** The hint to tap the card shows while the card is closed. */
    public void setExpanded(Boolean expanded) {
        this.expanded = expanded;
        // expanded is nullable: only Boolean.TRUE hides the hint, so null and false both show it.
        // Example: setExpanded(null) makes the hint VISIBLE.
        hintView.setVisibility(Boolean.TRUE.equals(expanded) ? View.GONE : View.VISIBLE);
    }

    public Boolean getExpanded() {
        return expanded;
    }

    public void setHelpPagesVisible(Boolean helpPagesVisible) {
        this.helpPagesVisible = helpPagesVisible;
    }

    public Boolean getHelpPagesVisible() {
        return helpPagesVisible;
    }

    public void setClickListener(TroubleshootingCardCallbacks clickListener) {
        this.clickListener = clickListener;
    }

    public TroubleshootingCardCallbacks getClickListener() {
        return clickListener;
    }

    public static TroubleshootingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The static inflate is the only way to build the binding, because the constructor is
        // private.
        return new TroubleshootingBinding(inflate(inflater, R.layout.troubleshooting, parent, attachToParent));
    }
}
