/*
 * Holds one route filter checkbox row bound to a FilterConfig. The binding routes clicks to
 * onClick, which flips the config's selected flag through the checkbox and then notifies the
 * FilterListener. updateDate acts only on rows tagged ROUTE: it sets their flag and shows either
 * the today label or a short formatted date.
 */
package app.ui.viewholder

import app.R
import databinding.ItemFilterBinding
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import app.config.FilterConfig
import app.geo.GeoUtils
import app.subscription.AppHelper
import filter.FilterType
import listeners.FilterItemListener
import listeners.FilterListener
import java.util.Date

class RouteFilterViewHolder(view: ItemFilterBinding) : RecyclerView.ViewHolder(view.root), FilterItemListener {
    private var binding: ItemFilterBinding? = null
    private var filterRow: FilterConfig? = null
    private var listener: FilterListener? = null

    init {
        this.binding = view
        this.binding?.clickListener = this
    }

    private fun setDateText(date: Date) {
        binding.let {
            this.binding?.root?.context?.let { ctx ->
                it?.dateText?.text =
                    if (GeoUtils.isTodayOrLater(date)) ctx.getString(R.string.btn_today) else AppHelper.formatDate(ctx, R.string.date_format_short, date)
            }
        }
    }

    override fun onClick(view: View) {
        if (binding != null) {
            filterRow?.let {
                // The clicked view must be an AppCompatCheckBox, or the cast throws.
                val button: CompoundButton = view as AppCompatCheckBox
                // The new state is taken from the model, not from the checkbox's own state. With
                // selected false, the box becomes checked and selected becomes true.
                button.isChecked = !it.selected
                it.selected = button.isChecked
            }
        }
        // The listener is told of a change even when no row has been bound.
        listener?.onFilterChanged()
    }

    override fun onRecycled() {
        listener?.onFilterRecycled()
    }

    fun bind(filterRow: FilterConfig) {
        this.filterRow = filterRow
        binding?.apply {
            this.filterRow = filterRow
            // A row with no checkbox text leaves the checkbox's checked state and text as they
            // were.
            filterRow.checkBoxText?.let {
                checkBox.isChecked = filterRow.selected
                checkBox.text = AppHelper.getTranslatedString(it, checkBox.context)
            }
        }
    }

    fun updateDate(date: Date, on: Boolean) {
        if (filterRow?.tag == FilterType.ROUTE) {
            filterRow?.selected = on
            setDateText(date)
        }
    }

    fun setListener(listener: FilterListener) {
        this.listener = listener
    }
}
