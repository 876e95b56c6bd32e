/*
 * Binds notification_settings: a container, a list, a loading view and a title bar wrapped by
 * TheftTitleBarBinding.bind on its own view. The title and close listener are set through toolbar,
 * and setLoading keeps the flag and the loading view's visibility in step.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.privalio.R;

/** Binding of layout notification_settings. */
public class NotificationSettingsBinding extends BaseBinding {
    public final View container;
    public final TheftTitleBarBinding toolbar;
    public final RecyclerView recyclerView;
    public final View loadingView;
    /**
     * Starts false whatever visibility the layout gives loadingView, and matches the view only
     * after the first setLoading call.
     */
    private boolean loading;

    private NotificationSettingsBinding(View root) {
        super(root);
        container = find(R.id.container);
        toolbar = TheftTitleBarBinding.bind(find(R.id.toolbar));
        recyclerView = find(R.id.recycler_view);
        loadingView = find(R.id.loading_view);
    }

    public static NotificationSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return new NotificationSettingsBinding(inflate(inflater, R.layout.notification_settings, parent, attach));
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public boolean getLoading() {
        return loading;
    }
}
