package app.view.tags

/**
 * What a view keeps under R.id.tag_key: actions that undo per-view state (listeners, pooled
 * resources); resetTree/resetChildren run them, newest first, and forget them.
 */
class ViewTagState {

    private val actions = ArrayList<() -> Unit>()

    fun add(action: () -> Unit) {
        actions.add(action)
    }

    fun reset() {
        for (i in actions.indices.reversed()) actions[i]()
        actions.clear()
    }
}
