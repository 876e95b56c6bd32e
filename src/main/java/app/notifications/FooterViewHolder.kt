/*
 * Binds one footer string into the RecyclerView item layout through its data binding.
 */
package app.notifications

import androidx.recyclerview.widget.RecyclerView
import app.databinding.ItemFooterBinding

//Footer view holder
class FooterViewHolder internal constructor(private val binding: ItemFooterBinding) :
    RecyclerView.ViewHolder(binding.root) {

    fun bind(footerText: String) {
        binding.text = footerText
    }
}
