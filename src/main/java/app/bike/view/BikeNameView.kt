/*
 * Inflates a layout that shows one bike name, shortened when longer than 32 characters: a
 * 40-character name shows its first 32 characters followed by "...", 35 in all.
 */
package app.bike.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import app.databinding.BikeNameBinding

class BikeNameView(private val mContext: Context, private val bikeName: String) {

    fun createView(): View {
        val binding = BikeNameBinding.inflate(LayoutInflater.from(mContext))

        // Long bike names are cut to 32 characters
        val name = if (bikeName.length > 32) {
            bikeName.substring(0, 32) + "..."
        } else {
            bikeName
        }
        binding.bikeNameText.text = name

        return binding.root
    }
}
