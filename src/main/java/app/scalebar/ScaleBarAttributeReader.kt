package app.scalebar

import android.content.Context
import android.util.AttributeSet
import com.mapbox.maps.plugin.scalebar.generated.ScaleBarSettings

object ScaleBarAttributeReader {
    /**
     * Each read below passes its own fallback for an attribute that is not resolved.
     */
    fun readSettings(context: Context, attrs: AttributeSet?, density: Float): ScaleBarSettings {
        val typedArray = context.obtainStyledAttributes(
            attrs,
            F7.b_2.X,
            0,
            0
        )
        // All reads happen inside build, before the typed array is recycled in finally, which runs
        // even if a read throws.
        return try {
            build {
                c(
                    typedArray.getBoolean(
                        F7.b_2.Z,
                        true
                    )
                )
                j(
                    typedArray.getInt(
                        F7.b_2.a0,
                        8388659
                    )
                )
                // Dimension fallbacks are dp values times density, so they are in pixels like
                // getDimension results. At density 2.0 this gives 8 px.
                f(
                    typedArray.getDimension(
                        F7.b_2.e0,
                        4.0f * density
                    )
                )
                h(
                    typedArray.getDimension(
                        F7.b_2.g0,
                        4.0f * density
                    )
                )
                g(
                    typedArray.getDimension(
                        F7.b_2.f0,
                        4.0f * density
                    )
                )
                e(
                    typedArray.getDimension(
                        F7.b_2.d0,
                        4.0f * density
                    )
                )
                r(
                    typedArray.getColor(
                        F7.b_2.o0,
                        -16777216
                    )
                )
                k(
                    typedArray.getColor(
                        F7.b_2.h0,
                        -16777216
                    )
                )
                n(
                    typedArray.getColor(
                        F7.b_2.k0,
                        -1
                    )
                )
                // 2 dp at density 3.0 gives 6 px.
                b(
                    typedArray.getDimension(
                        F7.b_2.Y,
                        2.0f * density
                    )
                )
                d(
                    typedArray.getDimension(
                        F7.b_2.b0,
                        2.0f * density
                    )
                )
                // 8 dp at density 1.5 gives 12 px.
                p(
                    typedArray.getDimension(
                        F7.b_2.m0,
                        8.0f * density
                    )
                )
                q(
                    typedArray.getDimension(
                        F7.b_2.n0,
                        2.0f * density
                    )
                )
                s(
                    typedArray.getDimension(
                        F7.b_2.p0,
                        8.0f * density
                    )
                )
                m(
                    typedArray.getInt(
                        F7.b_2.j0,
                        15
                    )
                )
                // The fallback is computed at read time instead of being a literal.
                i(
                    typedArray.getBoolean(
                        F7.b_2.c0,
                        F7.a_2.a.a()
                    )
                )
                // A float read, so a resource value with a fraction keeps it.
                l(
                    typedArray.getFloat(
                        F7.b_2.i0,
                        0.5f
                    )
                )
                o(
                    typedArray.getBoolean(
                        F7.b_2.l0,
                        true
                    )
                )
                t(
                    typedArray.getBoolean(
                        F7.b_2.q0,
                        false
                    )
                )
            }
        } finally {
            typedArray.recycle()
        }
    }
}
