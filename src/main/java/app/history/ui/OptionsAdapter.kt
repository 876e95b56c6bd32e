/*
 * Shows three fixed map types, standard, satellite and terrain, each with a localized label and a
 * preview drawable. setSelectedType flips the selected flag on every model and then redraws all
 * rows, which rebind with the shared listener.
 */
package app.history.ui

import app.R
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.config.MapTypeModel
import databinding.ItemOptionBinding
import app.ui.listener.OptionListener
import app.ui.viewholder.MapTypeViewHolder

class OptionsAdapter constructor(context: Context, private val listener: OptionListener) : RecyclerView.Adapter<MapTypeViewHolder>() {

    private val items = listOf(
            MapTypeModel(context.getString(R.string.standard), R.drawable.map_normal),
            MapTypeModel(context.getString(R.string.satellite), R.drawable.map_satellite),
            MapTypeModel(context.resources.getString(R.string.terrain), R.drawable.map_terrain))

    override fun onBindViewHolder(viewHolder: MapTypeViewHolder, position: Int) {
        viewHolder.bind(items[position])
        viewHolder.setListener(listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MapTypeViewHolder {
        return MapTypeViewHolder(ItemOptionBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun getItemCount(): Int = items.size

    // Sets the selected map type
    fun setSelectedType(type: String) {
        // Matching is against each model's mapType, so a type that matches no model leaves every
        // row unselected.
        items.forEach { item -> item.selected = type == item.mapType }
        notifyDataSetChanged()
    }

}
