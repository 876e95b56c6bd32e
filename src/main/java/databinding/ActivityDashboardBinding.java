/*
 * Looks up the dashboard's bottom navigation, progress overlay and contact card once, in the
 * constructor, and wraps the contact card in its own ContactBinding. setLoading changes the
 * loading flag and the progress overlay's visibility together, so getLoading reports the value
 * last set rather than reading the view.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.databinding.BaseBinding;
import com.privalio.R;

/** Binding of layout activity_dashboard: the tabs' content, the bottom navigation and overlays. */
public class ActivityDashboardBinding extends BaseBinding {
    public final BottomNavigationView navView;
    public final View progressView;
    public final View contactView;
    public final ContactBinding contactBinding;
    private boolean loading;

    private ActivityDashboardBinding(View root) {
        super(root);
        navView = find(R.id.nav_view);
        progressView = find(R.id.progress_view);
        contactView = find(R.id.contact_view);
        contactBinding = new ContactBinding(contactView);
    }

    public boolean getLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public static ActivityDashboardBinding inflate(LayoutInflater inflater) {
        // Inflates with a null parent, so LayoutInflater does not apply the layout root's layout
        // parameters until the caller attaches the root somewhere.
        return bind(inflater.inflate(R.layout.activity_dashboard, null, false));
    }

    public static ActivityDashboardBinding bind(View view) {
        return new ActivityDashboardBinding(view);
    }
}
