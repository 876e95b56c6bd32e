/*
 * Supplies ViewPager onboarding pages from a bundled JSON asset, one page per
 * LocationOnboardingConfig whose rangeAvailable is true. instantiateItem inflates a page, adds its
 * root to the container and returns that same view as the page key. isViewFromObject and
 * destroyItem rely on the key being that view. Every position uses the same dot drawable as its
 * indicator icon.
 */
package app.history.ui

import app.R
import app.subscription.AppHelper
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import app.config.LocationOnboardingConfig
import app.ui.databinding.ItemOnBoardingBinding
import app.geo.forEachJsonObject
import com.privalio.customviews.IndicatorView
import java.io.BufferedReader
import java.io.InputStreamReader
import org.json.JSONArray
import org.json.JSONObject

class OnBoardingPagerAdapter constructor(private val context: Context) : PagerAdapter(), IndicatorView.IconProvider {

    private val items = ArrayList<LocationOnboardingConfig>()

    init {
        try {
            // Read or parse errors are only printed, leaving the pages added so far, so getCount
            // can be zero.
            val reader = BufferedReader(InputStreamReader(context.assets.open("location_history_on_boarding.json"), Charsets.UTF_8), 8192)
            val json = JSONArray(reader.use { it.readText() })
            json.forEachJsonObject { addPage(it) }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    private fun addPage(jsonObject: JSONObject) {
        val item = LocationOnboardingConfig(jsonObject)

        if (item.rangeAvailable == true) {
            items.add(item)
        }
    }

    override fun getIndicatorIcon(position: Int): Int {
        return R.drawable.ic_indicator_dot
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The cast holds because instantiateItem returns the root view as the page object.
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val binding = ItemOnBoardingBinding.inflate(LayoutInflater.from(context), container, false)
        container.addView(binding.root)

        val data = items[position]
        binding.indicator.setShowIndicator(false)

        binding.title.text = AppHelper.getTranslatedString(data.title, binding.title.context)

        // The config's image name is resolved to a drawable id by name at runtime, and
        // getIdentifier returns 0 when no such drawable exists.
        val drawableId: Int = binding.image.context.resources.getIdentifier(data.image, "drawable", binding.image.context.packageName)
        // When the id is 0, neither the image nor the description is set, so the page shows only
        // its title.
        if (drawableId > 0) {
            binding.image.setImageResource(drawableId)
            binding.description.text = AppHelper.getTranslatedString(data.description, binding.description.context)
        }
        return binding.root
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }
}
