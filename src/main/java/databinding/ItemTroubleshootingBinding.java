/*
 * Binds one troubleshooting row, a title and a value. Each setter stores its string and writes it
 * to the matching TextView, so the getters return what was set, not what the view may show after
 * other changes.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.databinding.BaseBinding;
import com.privalio.R;

/** Binding of layout item_troubleshooting: one row of a troubleshooting card, a check and its value. */
public class ItemTroubleshootingBinding extends BaseBinding {
    public final TextView itemTitleView;
    public final TextView itemValueView;
    private String itemTitle;
    private String itemValue;

    private ItemTroubleshootingBinding(View root) {
        super(root);
        itemTitleView = find(R.id.item_title_view);
        itemValueView = find(R.id.item_value_view);
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
        // A null title is passed on to setText, leaving the view empty rather than failing.
        itemTitleView.setText(itemTitle);
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public void setItemValue(String itemValue) {
        this.itemValue = itemValue;
        // As with the title, the stored field and the view are updated together.
        itemValueView.setText(itemValue);
    }

    public String getItemValue() {
        return itemValue;
    }

    public static ItemTroubleshootingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new ItemTroubleshootingBinding(inflate(inflater, R.layout.item_troubleshooting, parent, attachToParent));
    }
}
