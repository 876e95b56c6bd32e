/*
 * Runs the bike-picture step: the user either takes a photo or skips, and both paths lead to a
 * DalteMexFragment built from an image URL and the bike id. The bike comes in through setBike and
 * stays null until that is called. Taking a photo opens a CameraFragment whose callback writes the
 * returned URL onto the bike, dispatches BikeUpdatedAction to AppStore and then opens the profile.
 * Skipping opens the profile only when the bike already has both an image URL and an id.
 */
package app.daltemex

import databinding.FragmentBikeImageBinding
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.privalio.component.bikecustomise.activity.BikeCustomiseActivity
import com.privalio.conneqtcore.R
import com.privalio.ctkit.sdk.data.Bike
import analytics.Analytics
import analytics.AnalyticsEvent
import store.AppStore
import app.action.BikeUpdatedAction
import app.util.ContactDialog
import base.BaseFragment
import contract.BikeImageView
import contract.PhotoCallback
import presenter.BikeImagePresenter

class BikeImageFragment : BaseFragment<Any?>(), BikeImageView {

    private var binding: FragmentBikeImageBinding? = null
    private var presenter: BikeImagePresenter? = null
    /**
     * Set only through setBike; while it is null, both the photo callback and the skip path record
     * analytics but never navigate.
     */
    private var bike: Bike?  = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentBikeImageBinding.inflate(inflater, container, false).apply {
            lifecycleOwner = this@BikeImageFragment
        }
        return binding?.root
    }

    override fun setBike(bike: Bike?) {
        this.bike = bike
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.screen("dalteMex.snapPicture")
        presenter = BikeImagePresenter().apply { attach(this@BikeImageFragment) }
        binding?.let {
            // The unchecked cast means this fragment must be hosted by BikeCustomiseActivity, or
            // it throws here.
            it.registration = (activity as BikeCustomiseActivity).isInRegistration
            // All three progress indicators are set to 100 on every view creation.
            it.progress.first.progress = 100
            it.progress.second.progress = 100
            it.progress.third.progress = 100
        }
    }

    override fun onTakePicture() {
        val cameraFragment = CameraFragment.newInstance()
        // With this false, the camera does not pop itself after an upload; the callback below
        // replaces the container with the profile instead.
        cameraFragment.setFinishOnEmpty(false)
        cameraFragment.setCallback(object : PhotoCallback {
            override fun onImageUrl(imageUrl: String) {
                // The URL is written onto the bike before the dispatch, so BikeUpdatedAction
                // carries the updated image.
                bike?.bikeImageUrl = imageUrl
                bike?.let { AppStore.instance().dispatch(BikeUpdatedAction(it)) }

                Analytics.track(AnalyticsEvent.PICTURE_TAKEN)
                bike?.let {
                    // Both taking and skipping a photo build the profile the same way, from the
                    // image URL, the bike id and this fragment's getData().
                    val profile = DalteMexFragment.newInstance(imageUrl, it.id)
                    profile.setData(getData())
                    activity?.let { a -> ContactDialog().replaceFragment(
                        a.supportFragmentManager,
                        R.id.container,
                        profile,
                        "view_bike_profile",
                        true
                    ) }

                }
            }
        })
       activity?.let {
           ContactDialog().replaceFragment(
               it.supportFragmentManager, R.id.container, cameraFragment,"capture_picture", true)
       }
    }

    override fun onSkipPicture() {
        Analytics.track(AnalyticsEvent.PICTURE_SKIPPED)
        // Both values must be non-null; a bike with no image URL or no id makes skip a no-op apart
        // from the analytics event.
        bike?.bikeImageUrl?.let { bikeImageUrl ->
            bike?.id?.let { id ->
                val profile = DalteMexFragment.newInstance(bikeImageUrl, id)
                profile.setData(getData())
                activity?.let { a -> ContactDialog().replaceFragment(
                    a.supportFragmentManager,
                    R.id.container,
                    profile,
                    "view_bike_profile",
                    true
                ) }
            }
        }
    }


    companion object {
        /**
         * Supplies an empty arguments bundle; the bike is never passed through arguments.
         */
        fun newInstance(): BikeImageFragment = BikeImageFragment().apply {
            arguments = Bundle()
        }
    }
}
