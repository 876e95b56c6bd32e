/*
 * Wraps item_header, a single header text. setText stores the string and shows it, and getText
 * returns the stored string rather than reading the view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privalio.R;

/** Binding of layout item_header: a list's header text. */
public class ItemHeaderBinding extends BaseBinding {
    public final TextView headerText;
    private String text;

    private ItemHeaderBinding(View root) {
        super(root);
        headerText = find(R.id.header_text);
    }

    public static ItemHeaderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return new ItemHeaderBinding(inflate(inflater, R.layout.item_header, parent, attach));
    }

    public void setText(String text) {
        this.text = text;
        headerText.setText(text);
    }

    public String getText() {
        return text;
    }
}
