/*
 * Small view helpers: Glide image loading, including a circle-crop variant, which is skipped when
 * the URL is null; throttled click listeners; and ConstraintLayout horizontal bias.
 */
package app.subscription

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide

fun setImageDrawable(imageView: AppCompatImageView, drawable: Drawable) =
    imageView.setImageDrawable(drawable)

fun loadImageUrl(view: AppCompatImageView, url: String?) {
    url?.let {
        Glide.with(view.context).asDrawable().apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
            .load(it)
            .into(view)
    }
}

fun loadImageViewUrl(v: ImageView, url: String?) {
    url?.let {
        Glide.with(v.context)
            .load(it)
            .into(v)
    }
}

fun setOnThrottledClick(v: View, method: () -> Unit) {
    // Each click creates a new Throttle, but its last run time lives in the companion. So every
    // throttled click in the app shares one 350 ms window.
    v.setOnClickListener { Throttle().runThrottled(method) }
}

fun setLayoutBias(v: View, bias: Float) {
    // The cast throws ClassCastException unless the view's params are ConstraintLayout params. The
    // params are assigned back so the view picks up the new bias.
    v.layoutParams = (v.layoutParams as ConstraintLayout.LayoutParams).apply {
        horizontalBias = bias
    }
}
