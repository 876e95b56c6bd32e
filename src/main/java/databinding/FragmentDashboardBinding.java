package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;

import app.databinding.BaseBinding;
import com.privalio.R;

/** Binding of layout fragment_dashboard (the location tab) and its included card. */
public class FragmentDashboardBinding extends BaseBinding {
    public final View topSpace;
    public final DashboardCardBinding locationCard;

    private FragmentDashboardBinding(View root) {
        super(root);
        topSpace = find(R.id.top_space);
        locationCard = new DashboardCardBinding(find(R.id.location_card));
    }

    public static FragmentDashboardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return new FragmentDashboardBinding(inflate(inflater, R.layout.fragment_dashboard, parent, attach));
    }

    /** Binding of layout dashboard_card: a card that holds a card fragment. */
    public static class DashboardCardBinding extends BaseBinding {
        public final CardView cardView;

        DashboardCardBinding(View root) {
            super(root);
            cardView = (CardView) root;
        }
    }
}
