package app.level

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.subscription.Throttle
import app.webview.WebPageArgs
import com.privalio.R
import base.ActivityCallbacks

/**
 * Fragments will be pushed up onto the stack, 1 level per UI push
 * */

class LevelUtil {

    companion object {
        /**
         * Throws unless the root is a ConstraintLayout with exactly one ViewGroup child whose id
         * is main. The casts in addLevelBackdrop rely on this shape.
         */
        private fun validateLevelLayout(view: View) {
            // Cast to ConstraintLayout or exception
            val constraintLayout = when (view) {
                is ConstraintLayout -> view
                else -> throw Exception("LevelUtil: The rootView should be a ConstraintLayout to set a level style. See level_template.xml for an example")
            }

            // Ensure only one child
            if (constraintLayout.childCount != 1) {
                // A level 2 backdrop adds a second child to the root, so a second applyLevelStyle
                // call on the same root fails here.
                throw Exception("LevelUtil: The rootView should only have one child to set a level style. Any content should be placed in this childView. See level_template.xml for an example")
            }

            // Cast to ViewGroup or exception
            val childViewGroup = when (constraintLayout.getChildAt(0)) {
                is ViewGroup -> constraintLayout.getChildAt(0)
                else -> throw Exception("LevelUtil: The rootView's child should be a ViewGroup to set a level style. Any content can be placed in this ViewGroup. See level_template.xml for an example")
            }

            // Ensure ID
            if (childViewGroup.id != R.id.main) {
                throw Exception("LevelUtil: The rootView's child should have \"@id/main\" as its ID. See level_template.xml for an example")
            }
        }

        fun openLevel(
            currentActivity: FragmentActivity,
            destinationFragment: Fragment,
            tag: String,
            level: Int? = null,
            containerId: Int = R.id.nav_host_fragment
        ) {
            // The level is resolved outside the throttled block. With two back stack entries and
            // no explicit level, the fragment opens at level 3.
            val levelToStart = level ?: nextLevel(currentActivity)

            Throttle().runThrottled {
                showLevel(
                    activity = currentActivity,
                    containerId = containerId,
                    fragment = destinationFragment,
                    tag = tag,
                    level = levelToStart
                )
            }
        }

        private fun showLevel(
            activity: FragmentActivity,
            containerId: Int,
            fragment: Fragment,
            tag: String,
            level: Int
        ) {
            replaceFragment(
                fragmentManager = activity.supportFragmentManager,
                containerId = containerId,
                fragment = fragment,
                tag = tag,
                level = level
            )

            (activity as? ActivityCallbacks)?.restartBikeRefreshTimer()
        }

        /**
         * The tag is the lookup key for the earlier fragment and also the back stack entry name,
         * so each call adds one entry for nextLevel to count.
         */
        private fun replaceFragment(
            fragmentManager: FragmentManager?,
            containerId: Int,
            fragment: Fragment,
            tag: String,
            level: Int
        ) {
            // This runs in its own transaction, which is committed before the new transaction is
            // started.
            drop_previous_fragment_if_exists(fragmentManager = fragmentManager, fragmentTag = tag)

            // When fragmentManager is null, nothing is shown and nothing is added to the back
            // stack.
            fragmentManager?.beginTransaction()?.apply {
                // Custom animations only apply to operations added after them, so they must be set
                // before the fragment is added to the transaction.
                apply_transition(fragmentTransaction = this, level = level)
                add(containerId, fragment, tag)
                this.addToBackStack(tag)?.commitAllowingStateLoss()
            }
        }

        /**
         * The top level will be @id/main. Search for this view by ID,
         * and update the background color, accordingly
         * */
        private fun setLevelBackground(view: View, level: Int) {
            // findViewById also matches the view itself. When main is missing, the background is
            // left unchanged.
            val main = view.findViewById<View>(R.id.main)

            val backgroundColor = when (level) {

                // Level 2 has a particular background
                2 -> {
                    ContextCompat.getDrawable(view.context, R.drawable.layout_level_2_background)
                }
                // All other levels use the plain background color
                else -> ColorDrawable(
                    ContextCompat.getColor(
                        view.context,
                        R.color.colorBackground
                    )
                )
            }

            main?.background = backgroundColor
        }

        /**
         * Does nothing when the manager is null or no fragment has this tag.
         */
        private fun drop_previous_fragment_if_exists(
            fragmentManager: FragmentManager?,
            fragmentTag: String
        ) {
            val fragment = fragmentManager?.findFragmentByTag(fragmentTag)
            if (fragmentManager != null && fragment != null) {
                fragmentManager.beginTransaction().remove(fragment).commitNow()
            }
        }

        /**
         * Levels 1 and 2 share the level 1 animations, and 3 and up use the level n pair. Zero or
         * negative levels get none. Exit and pop enter are 0, so they play no animation.
         */
        private fun apply_transition(
            fragmentTransaction: androidx.fragment.app.FragmentTransaction,
            level: Int
        ): androidx.fragment.app.FragmentTransaction {

            when (level) {
                1 -> {
                    fragmentTransaction.setCustomAnimations(
                        R.anim.anim_level_1_enter,
                        0,
                        0,
                        R.anim.anim_level_1_pop_exit
                    )
                }
                2 -> {
                    fragmentTransaction.setCustomAnimations(
                        R.anim.anim_level_1_enter,
                        0,
                        0,
                        R.anim.anim_level_1_pop_exit
                    )
                }

                in 3..Int.MAX_VALUE -> {
                    fragmentTransaction.setCustomAnimations(
                        R.anim.anim_level_n_enter,
                        0,
                        0,
                        R.anim.anim_level_n_pop_exit
                    )
                }

                else -> {}
            }

            return fragmentTransaction
        }

        /**
         * Applies the LevelUtil style to a view: the level background,
         * the level 2 backdrop and the constraints of the main view.
         *
         * @param rootView The view to apply the level style to.
         *                 Should be a 'level_template' view!
         * @param activity The activity containing this view.
         *                 Will be used to automatically determine the next level.
         * @param level Optional, overrides the automatically determined level.
         */
        fun applyLevelStyle(rootView: View, activity: FragmentActivity? = null, level: Int? = null) {
            // Resolve the correct level
            val currentLevel = level ?: activity?.let { currentActivity ->
                nextLevel(currentActivity)
            } ?: 1

            // Validate the layout, or an exception will be raised
            validateLevelLayout(rootView)

            // Note, this ensures that touch events will not pass through to views behind this one
            rootView.isClickable = true

            // Apply the layout style to this level
            setLevelBackground(view = rootView, level = currentLevel)
            // Runs after the background is set. It also pins main to the parent's top and bottom
            // for every level.
            addLevelBackdrop(view = rootView, level = currentLevel)

            (activity as? ActivityCallbacks)?.restartBikeRefreshTimer()
        }

        private fun addLevelBackdrop(view: View, level: Int) {
            /**
             * For level 2, there is an additional full screen backdrop at 100% opacity
             * */
            if (level == 2) {
                // A generated id cannot clash with ids declared in the layout XML.
                val frameViewId = View.generateViewId()

                // Inserted at index 0 so it sits beneath main in drawing order.
                FrameLayout(view.context).apply {
                    id = frameViewId
                    layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
                    background = ColorDrawable(
                        ContextCompat.getColor(
                            view.context,
                            R.color.backdrop
                        )
                    )
                    // It starts transparent and fades in after a 350 ms delay over 100 ms, so it
                    // is fully opaque 450 ms after the animation starts.
                    alpha = 0f
                }.also {
                    (view as ViewGroup).addView(it, 0)
                }

                view.findViewById<FrameLayout>(frameViewId).let {
                    it.animate()
                        .alpha(1f)
                        .setStartDelay(350L)
                        .setDuration(100)
                        .start()
                }
            }

            /**
             * Main view should always be only the body (no top/bottom bars)
             * */
            ConstraintSet().also {
                it.clone(view as ConstraintLayout)
            }.also {
                // Pins main's top and bottom to the parent, so the body fills the root vertically.
                it.connect(R.id.main, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                it.connect(
                    R.id.main,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM
                )
            }.applyTo(view as ConstraintLayout)
        }

        /**
         * An empty back stack gives level 1, and each back stack entry adds one.
         */
        fun nextLevel(activity: FragmentActivity): Int = activity.supportFragmentManager.backStackEntryCount + 1

        // The call forms other screens use.

        fun setupLevel(rootView: View, activity: FragmentActivity? = null) = applyLevelStyle(rootView, activity)

        fun setupRootView(rootView: View, activity: FragmentActivity? = null) = applyLevelStyle(rootView, activity)

        fun showLevel(activity: FragmentActivity, fragment: Fragment, tag: String) = openLevel(activity, fragment, tag)

        fun showFragment(activity: FragmentActivity, fragment: Fragment, tag: String) = openLevel(activity, fragment, tag)

        /** Only the level background (on @id/main), for a root that is no level template. */
        fun applyBackground(rootView: View, activity: FragmentActivity) = setLevelBackground(rootView, nextLevel(activity))

        /** Opens the web page at [url], titled [pageName], as the next level. */
        fun openLevel(activity: FragmentActivity, url: String, pageName: String, containerId: Int = R.id.nav_host_fragment) =
            openLevel(activity, WebPageArgs.FACTORY.newInstance(url, pageName, null), "com.privalio.CustomWebViewFragment", containerId = containerId)

    }
}
