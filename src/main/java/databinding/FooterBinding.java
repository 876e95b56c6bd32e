/*
 * Binds a footer with one text view. setInfo stores the text and shows it, and getInfo returns the
 * stored copy rather than reading the view.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privalio.R;

import app.databinding.BaseBinding;

/** Binding of layout footer: an info text below a list. */
public class FooterBinding extends BaseBinding {
    public final TextView infoText;
    /**
     * Stays null until setInfo is called, even if the layout gives the view its own text.
     */
    private String info;

    private FooterBinding(View root) {
        super(root);
        infoText = find(R.id.info_text);
    }

    public static FooterBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return new FooterBinding(inflate(inflater, R.layout.footer, parent, attach));
    }

    public void setInfo(String info) {
        this.info = info;
        infoText.setText(info);
    }

    public String getInfo() {
        return info;
    }
}
