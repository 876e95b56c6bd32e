package app.invite.ui

import androidx.recyclerview.widget.RecyclerView
import databinding.FooterBinding

/**
 * View Holder class to bind an info text to the footer list item view.
 */
internal class InfoViewHolder(private val binding: FooterBinding) :
    RecyclerView.ViewHolder(binding.root) {
    /**
     * Sets the footer text through data binding, replacing any earlier text.
     */
    fun bindInfo(infoString: String) {
        binding.info = infoString
    }
}
