/*
 * Keeps a ViewTagState on each view under a resource-id tag key, created on first use, and resets
 * it across a view tree or across a group's direct children.
 */
package app.view.tags

import android.view.View
import android.view.ViewGroup
import androidx.core.view.allViews
import androidx.core.view.children
import app.R

private val tagKey = R.id.tag_key

private val booleanTagKey = R.id.boolean_tag_key

fun View.resetTree() {
    allViews.forEach { view ->
        view.getOrCreateTag().reset()
    }
}

fun ViewGroup.resetChildren() {
    children.forEach { view ->
        view.getOrCreateTag().reset()
    }
}

private fun View.getOrCreateTag(): ViewTagState {
    return (getTag(tagKey) as ViewTagState?) ?: ViewTagState().also { setTag(tagKey, it) }
}

fun View.setBooleanTag(value: Boolean) {
    setTag(booleanTagKey, value)
}
