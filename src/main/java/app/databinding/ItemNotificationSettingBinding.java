/*
 * Wraps item_notification_setting, a single checkable text row whose title, checkmark and click
 * handler are each set from outside; the binding keeps no state of its own.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import app.notifications.listener.NotificationSettingClickHandler;

import com.privalio.R;

/** Binding of layout item_notification_setting: one checkable setting row. */
public class ItemNotificationSettingBinding extends BaseBinding {
    public final AppCompatCheckedTextView settingToggle;

    private ItemNotificationSettingBinding(View root) {
        super(root);
        settingToggle = find(R.id.setting_toggle);
    }

    public static ItemNotificationSettingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return new ItemNotificationSettingBinding(inflate(inflater, R.layout.item_notification_setting, parent, attach));
    }

    public void setHandler(NotificationSettingClickHandler handler) {
        // The method reference binds this handler now, so each click passes the tapped view to its
        // onClick; calling again replaces the handler.
        settingToggle.setOnClickListener(handler::onClick);
    }

    public void setTitle(String title) {
        settingToggle.setText(title);
    }

    public void setChecked(boolean checked) {
        settingToggle.setChecked(checked);
    }
}
