/*
 * Binds one header string into the RecyclerView item layout through its data binding.
 */
package app.notifications

import androidx.recyclerview.widget.RecyclerView
import app.databinding.ItemHeaderBinding

//Header view holder
class HeaderViewHolder internal constructor(private val binding: ItemHeaderBinding) :
    RecyclerView.ViewHolder(binding.root) {

    fun bind(headerText: String) {
        binding.text = headerText
    }
}
