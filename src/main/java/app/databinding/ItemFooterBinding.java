/*
 * Wraps item_footer, a single footer text. setText stores the string and shows it, and getText
 * returns the stored string rather than reading the view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privalio.R;

/** Binding of layout item_footer: a list's footer text. */
public class ItemFooterBinding extends BaseBinding {
    public final TextView footerText;
    private String text;

    private ItemFooterBinding(View root) {
        super(root);
        footerText = find(R.id.footer_text);
    }

    public static ItemFooterBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return new ItemFooterBinding(inflate(inflater, R.layout.item_footer, parent, attach));
    }

    public void setText(String text) {
        this.text = text;
        footerText.setText(text);
    }

    public String getText() {
        return text;
    }
}
