/*
 * Binds the settings screen: a RecyclerView for the settings, a notice card and a progress view.
 * The cardVisible and loading flags are kept next to their views. Each setter stores its flag and
 * shows or hides the matching view, so the getters return the value last set.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.databinding.BaseBinding;
import base.ButtonClickListener;
import com.privalio.R;

/** Binding of layout bike_settings: the settings grid with its notice card and progress. */
public class BikeSettingsBinding extends BaseBinding {
    public final RecyclerView recyclerView;
    public final NoticeCardBinding card;
    private final View progress;
    private ButtonClickListener listener;
    private boolean cardVisible;
    private boolean loading;

    private BikeSettingsBinding(View root) {
        super(root);
        recyclerView = find(R.id.settings_list);
        card = new NoticeCardBinding(find(R.id.settings_card));
        progress = find(R.id.settings_progress);
        // The close button is looked up from the layout root, not through the card's binding. It
        // goes through setCardVisible so the card is hidden and getCardVisible reads false
        // afterwards.
        root.findViewById(R.id.notice_close).setOnClickListener(v -> setCardVisible(false));
    }

    public ButtonClickListener getListener() {
        return listener;
    }

    public void setListener(ButtonClickListener listener) {
        this.listener = listener;
    }

    public boolean getCardVisible() {
        return cardVisible;
    }

    public void setCardVisible(boolean cardVisible) {
        this.cardVisible = cardVisible;
        card.cardView.setVisibility(cardVisible ? View.VISIBLE : View.GONE);
    }

    public boolean getLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public static BikeSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new BikeSettingsBinding(inflate(inflater, R.layout.bike_settings, parent, attachToParent));
    }
}
