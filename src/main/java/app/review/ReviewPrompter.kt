/*
 * Counts calls in shared preferences and, on certain counts, asks Play's in-app review API for a
 * review flow. Once that request completes, the flow is launched. Nothing is counted or shown
 * while Analytics reports reviews as disabled.
 */
package app.review

import analytics.Analytics
import android.app.Activity
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import preferences.PreferencesProvider

object ReviewPrompter {

    fun requestReviewIfDue(activity: Activity) {
        if (Analytics.isReviewDisabled()) {
            return
        }
        val timesLoggedIn = PreferencesProvider.getPreferences(activity).getInt("times_logged_in", 0)
        PreferencesProvider.getPreferences(activity).edit().putInt("times_logged_in", timesLoggedIn + 1).apply()
        // The count is read before it is incremented, so the stored values 10, 30, 60, 90… trigger
        // the flow, meaning the 11th, 31st and 61st calls; the value 0 is excluded because 0 % 30
        // is also 0.
        if (timesLoggedIn == 10 || (timesLoggedIn > 0 && timesLoggedIn % 30 == 0)) {
            val reviewManager = ReviewManagerFactory.create(activity)
            val reviewFlow = reviewManager.requestReviewFlow()
            reviewFlow.addOnCompleteListener { task ->
                onReviewFlowComplete(reviewManager, activity, task)
            }
        }
    }

    private fun onReviewFlowComplete(
        reviewManager: ReviewManager,
        activity: Activity,
        it: Task<ReviewInfo>,
    ) {
        if (it.isSuccessful) {
            // A successful task with no result ends silently without launching anything.
            val reviewInfo: ReviewInfo = it.result ?: return
            reviewManager.launchReviewFlow(activity, reviewInfo)
        }
    }
}
