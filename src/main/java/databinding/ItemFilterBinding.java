/*
 * Binds one filter row: a check box and a date text, plus the FilterItemListener and the
 * FilterConfig the row stands for. setClickListener passes the check box's clicks to the listener.
 * setFilterRow only stores the config, so the caller must fill the views itself.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.config.FilterConfig;
import app.databinding.BaseBinding;
import com.privalio.R;
import listeners.FilterItemListener;

/** Binding of layout item_filter: one filter of the location history's menu (app.ui.databinding's too). */
public class ItemFilterBinding extends BaseBinding {
    public final AppCompatCheckBox checkBox;
    public final TextView dateText;
    private FilterItemListener clickListener;
    private FilterConfig filterRow;

    private ItemFilterBinding(View root) {
        super(root);
        checkBox = find(R.id.filter_check_box);
        dateText = find(R.id.filter_date_text);
    }

    public static ItemFilterBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return new ItemFilterBinding(inflate(inflater, R.layout.item_filter, parent, attach));
    }

    /** The check box reports its clicks (the listener sets the checked state itself). */
    public void setClickListener(FilterItemListener clickListener) {
        this.clickListener = clickListener;
        // A method reference bound to the given listener. Passing null throws here, because the
        // reference is evaluated at once.
        checkBox.setOnClickListener(clickListener::onClick);
    }

    public FilterItemListener getClickListener() {
        return clickListener;
    }

    public void setFilterRow(FilterConfig filterRow) {
        this.filterRow = filterRow;
    }

    public FilterConfig getFilterRow() {
        return filterRow;
    }
}
