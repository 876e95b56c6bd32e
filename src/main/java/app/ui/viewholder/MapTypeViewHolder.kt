/*
 * Holds one map-type option row. bind stores the model and pushes it and its selected flag into
 * the binding. The binding sends clicks to onMapTypeClick, which passes the model's map type to
 * the listener given through setListener.
 */
package app.ui.viewholder

import databinding.ItemOptionBinding
import androidx.recyclerview.widget.RecyclerView
import app.config.MapTypeModel
import listeners.MapTypeClickListener
import listeners.OptionListener

class MapTypeViewHolder(view: ItemOptionBinding) : RecyclerView.ViewHolder(view.root), MapTypeClickListener {
    private var binding: ItemOptionBinding? = null
    private var listener: OptionListener? = null
    private var mapType: MapTypeModel? = null

    init {
        this.binding = view
        this.binding?.clickListener = this
    }

    override fun onMapTypeClick() {
        // A click before bind or setListener does nothing.
        mapType?.let {
            listener?.onMapTypeSelected(it.mapType)
        }
    }

    fun bind(mapType: MapTypeModel) {
        this.mapType = mapType
        binding?.mapType = mapType
        binding?.isSelected = mapType.selected
    }

    fun setListener(listener: OptionListener) {
        this.listener = listener
    }
}
