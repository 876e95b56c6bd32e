/*
 * Converts Android ARGB color ints to rgba forms and parses rgb or rgba strings back into ints.
 * toRgbaColor and toRgbaString split the int into four 8-bit channels and scale alpha to the range
 * 0 to 1. Both share formatDecimal, so alpha is written with a US decimal point and at most eight
 * fraction digits. parseRgbaString matches the text with a regex, and parseRgbaMatcher rebuilds
 * the int with Color.argb.
 */
package colorutil

import colors.ColorFactory
import com.mapbox.maps.extension.style.expressions.generated.Expression
import android.graphics.Color
import android.util.Log
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

object ColorConverter  {

    private fun formatRgba(a: Double, r: Int, g: Int, b: Int)
            = String.format(Locale.US, "rgba(%d, %d, %d, %s)", r, g, b, formatDecimal(a))

    /**
     * The pattern drops trailing zeros, so an alpha of 1.0 becomes "1"; Locale.US keeps '.' as the
     * separator whatever the device locale.
     */
    private fun formatDecimal(a: Double): String {
        val normedAlpha = NumberFormat.getNumberInstance(Locale.US) as DecimalFormat
        normedAlpha.applyPattern("#.########")
        return normedAlpha.format(a)
    }

    private fun parseRgbaMatcher(m: Matcher): Int? {
        if (!m.matches() || m.groupCount() != 4) {
            Log.e("ColorUtils", "Not a valid rgb/rgba value")
            return null
        }
        // A missing alpha group means fully opaque
        val alpha = ((m.group(4)?.toFloat() ?: 1f) * 255f + 0.5f).toInt()
        // Colour channels are truncated rather than rounded and are not range-checked here, so
        // 10.7 becomes 10.
        val red = m.group(1).toFloat().toInt()
        val green = m.group(2).toFloat().toInt()
        val blue = m.group(3).toFloat().toInt()
        return Color.argb(alpha, red, green, blue)
    }

    fun toRgbaColor(i: Int) : Expression {
        val a = ((i shr 24) and 0xff) / 255.0
        val r = (i shr 16) and 0xff
        val g = (i shr 8) and 0xff
        val b = i and 0xff
        return ColorFactory.rgba {
            channel(r)
            channel(g)
            channel(b)
            alpha(formatDecimal(a).toDouble())
        }
    }

    /**
     * For 0xFFFF8000 this gives "rgba(255, 128, 0, 1)".
     */
    fun toRgbaString(i: Int) : String {
        val a = ((i shr 24) and 0xff) / 255.0
        val r = (i shr 16) and 0xff
        val g = (i shr 8) and 0xff
        val b = i and 0xff
        return formatRgba(a, r, g, b)
    }

    fun parseRgbaString(value: String) : Int? {
        // The alpha group and the comma before it are optional, so "rgb(255, 128, 0)" also
        // matches. matches() then requires the whole string to fit, with no leading or trailing
        // text.
        val m = Pattern.compile("rgba?\\s*\\(\\s*(\\d+\\.?\\d*)\\s*,\\s*(\\d+\\.?\\d*)\\s*,\\s*(\\d+\\.?\\d*)\\s*,?\\s*(\\d+\\.?\\d*)?\\s*\\)").matcher(value)
        return parseRgbaMatcher(m)
    }


}
