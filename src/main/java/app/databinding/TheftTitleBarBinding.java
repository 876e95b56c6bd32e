/*
 * Binds a title bar's text and close button and points the close button at whichever of three
 * listener types is given. Each setListener overload stores its argument as a plain Object and
 * replaces the close button's click listener, so the last call wins. The overload is picked at
 * compile time from the argument's declared type.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import com.privalio.R;

/** Binding of layout theft_title_bar: a screen's title and its close button. */
public class TheftTitleBarBinding extends BaseBinding {
    public final TextView titleText;
    public final View closeButton;
    private Object listener;

    private TheftTitleBarBinding(View root) {
        super(root);
        titleText = find(R.id.title_text);
        closeButton = find(R.id.close_button);
    }

    public static TheftTitleBarBinding bind(View view) {
        return new TheftTitleBarBinding(view);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setListener(app.notifications.settings.view.NotificationListener listener) {
        this.listener = listener;
        closeButton.setOnClickListener(v -> listener.closeScreen());
    }

    public void setListener(invite.BikeListener listener) {
        this.listener = listener;
        closeButton.setOnClickListener(v -> listener.onCloseClicked());
    }

    public void setListener(app.contract.FriendListView listener) {
        this.listener = listener;
        closeButton.setOnClickListener(v -> listener.goBack());
    }

    public Object getListener() {
        return listener;
    }
}
