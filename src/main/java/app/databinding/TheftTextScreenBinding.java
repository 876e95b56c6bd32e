/*
 * Binds the title, message, progress bar and three buttons of theft_text_screen as public final
 * fields, set once when inflated. It sets no listeners or visibility itself, so the screen using
 * it fills the texts, shows or hides the progress and buttons, and wires each button.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privalio.R;

/** Binding of layout theft_text_screen: a title, a message and up to three buttons. */
public class TheftTextScreenBinding extends BaseBinding {
    public final TextView titleText;
    public final TextView messageText;
    public final ProgressBar progress;
    public final Button actionButton;
    public final Button otherButton;
    public final Button thirdButton;

    private TheftTextScreenBinding(View root) {
        super(root);
        titleText = find(R.id.title_text);
        messageText = find(R.id.message_text);
        progress = find(R.id.progress);
        actionButton = find(R.id.action_button);
        otherButton = find(R.id.other_button);
        thirdButton = find(R.id.third_button);
    }

    public static TheftTextScreenBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // The only factory, since the constructor is private.
        return new TheftTextScreenBinding(inflate(inflater, R.layout.theft_text_screen, parent, attach));
    }
}
