/*
 * Binds the theft_case screen and holds the bike, account and theft case it shows. No clicks are
 * wired when built; setFragment later attaches the action, share and country link listeners to the
 * given screen. The result text is also the link that getShareText reads back, so sharing has
 * nothing to offer until setResultText fills it. setCopied shows or removes the copied note.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.privalio.R;
import com.privalio.ctkit.sdk.data.Bike;
import com.privalio.ctkit.sdk.data.TheftCase;
import com.privalio.ctkit.sdk.data.User;

import app.callbacks.LinkCallbacks;
import base.ScreenCallbacks;

/** Binding of layout theft_case: help after a theft, with the police link and number. */
public class TheftCaseBinding extends BaseBinding {
    public final LottieAnimationView animationView;
    public final View cards;
    public final TextView resultText;
    public final View shareButton;
    public final TextView copiedText;
    public final EditText inputField;
    public final View countryLink;
    public final TextView helpText;
    public final View footer;
    public final Button actionButton;
    private ScreenCallbacks fragment;
    private Bike bike;
    private User account;
    private TheftCase theftCase;
    /**
     * Starts false; the copied text's view matches it only after setCopied runs.
     */
    private boolean copied;

    private TheftCaseBinding(View root) {
        super(root);
        animationView = find(R.id.animation_view);
        cards = find(R.id.cards);
        resultText = find(R.id.result_text);
        shareButton = find(R.id.share_button);
        copiedText = find(R.id.copied_text);
        inputField = find(R.id.input_field);
        countryLink = find(R.id.country_link);
        helpText = find(R.id.help_text);
        footer = find(R.id.footer);
        actionButton = find(R.id.action_button);
    }

    public static TheftCaseBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return new TheftCaseBinding(inflate(inflater, R.layout.theft_case, parent, attach));
    }

    /** The screen: its primary action, sharing and (as LinkCallbacks) the country's police site. */
    public void setFragment(ScreenCallbacks fragment) {
        this.fragment = fragment;
        // The lambdas use the parameter, not the field, and each call replaces all three
        // listeners. A null fragment makes every later tap throw.
        actionButton.setOnClickListener(v -> fragment.onPrimaryAction());
        shareButton.setOnClickListener(v -> fragment.prepareShare());
        // The cast happens at tap time. A fragment that is not also a LinkCallbacks is accepted
        // here but throws ClassCastException when the link is tapped.
        countryLink.setOnClickListener(v -> ((LinkCallbacks) fragment).openCountryLink());
    }

    public ScreenCallbacks getFragment() {
        return fragment;
    }

    public void setResultText(String text) {
        resultText.setText(text);
    }

    /** The text shared: the bike and the police link; null until the link is in. */
    public String getShareText() {
        CharSequence link = resultText.getText();
        // A null or empty result text returns null, so callers check before sharing.
        if (link == null || link.length() == 0) return null;
        // The format arguments are the bike's name, its type and the link, in that order; without
        // a bike, null goes in for the first two.
        return getRoot().getContext().getString(R.string.theft_share_text, bike != null ? bike.getName() : null,
                bike != null ? bike.getBikeType() : null, link);
    }

    public void setCopied(boolean copied) {
        this.copied = copied;
        copiedText.setVisibility(copied ? View.VISIBLE : View.GONE);
    }

    public boolean getCopied() {
        return copied;
    }

    public void setBike(Bike bike) {
        this.bike = bike;
    }

    public Bike getBike() {
        return bike;
    }

    public void setAccount(User account) {
        this.account = account;
    }

    public User getAccount() {
        return account;
    }

    public void setTheftCase(TheftCase theftCase) {
        this.theftCase = theftCase;
    }

    public TheftCase getTheftCase() {
        return theftCase;
    }
}
