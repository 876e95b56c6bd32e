/*
 * Shared by the registration steps that use layout register_entry. Each step passes its texts and
 * what its button does.
 */
package app.cylevel.fragment

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.privalio.R

/** Fills the plain registration step (layout register_entry): title, text, field, button. */
internal fun View.showEntry(title: String, text: String, button: String, input: Boolean = false, onButton: (String) -> Unit) {
    findViewById<TextView>(R.id.entry_title).text = title
    findViewById<TextView>(R.id.entry_text).text = text
    val field = findViewById<EditText>(R.id.entry_input)
    // A hidden field is GONE, so it takes no room in the layout.
    field.visibility = if (input) View.VISIBLE else View.GONE
    findViewById<TextView>(R.id.entry_button).apply {
        this.text = button
        // The field is read at click time, not when the entry is filled, and is trimmed even when
        // hidden.
        setOnClickListener { onButton(field.text.toString().trim()) }
    }
}
