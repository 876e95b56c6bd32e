/*
 * Shows the notification settings screen as a list: a header, toggles for moving, motion and low
 * battery, and a footer. The items are built in onCreate before any settings exist.
 * onSettingsLoaded later pushes the loaded settings into them and redraws the list. Toggles report
 * back through onSettingChanged, which edits the held settings object and hands it to the
 * presenter half a second later. The presenter is attached once the view is set up and detached
 * with the view, which also drops pending saves.
 */
package app.notifications.settings

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.R
import app.analytics.Analytics
import app.databinding.NotificationSettingsBinding
import app.level.LevelUtil
import app.notifications.settings.adapter.NotificationSettingsAdapter
import app.notifications.settings.items.NotificationListItem
import app.notifications.settings.items.NotificationSettingItem
import app.notifications.settings.presenter.NotificationSettingsPresenter
import app.notifications.settings.view.NotificationListener
import app.notifications.settings.view.NotificationSettingsView
import app.ui.BikeCallback
import app.util.ContactDialog
import base.BaseFragment
import com.privalio.ctkit.sdk.data.NotificationSettings

/**
 * The fragment also serves as the adapter's row listener and as the toolbar's callback, so rows
 * and toolbar actions report back here.
 */
class NotificationSettingsFragment : BaseFragment<Any>(), NotificationSettingsView, NotificationListener, BikeCallback {
    override fun onRetry() {

    }

    companion object {
        fun create(): NotificationSettingsFragment = NotificationSettingsFragment()

        /** The form the settings screen opens it with. */
        fun newInstance() = create()
    }

    /**
     * Null until the first load, so toggles reported before then change nothing and trigger no
     * save.
     */
    private var notificationSettings: NotificationSettings? = null

    // Setting Items
    private var movingItem: NotificationSettingItem? = null
    private var motionItem: NotificationSettingItem? = null
    private var batteryItem: NotificationSettingItem? = null

    private var measuredHeight = 0

    private var tracker: ContactDialog? = null

    private var binding: NotificationSettingsBinding? = null
    private var presenter: NotificationSettingsPresenter? = null
    private var adapter: NotificationSettingsAdapter? = null
    private var items: ArrayList<NotificationListItem> = ArrayList()
    /**
     * Main-thread handler for the delayed saves; onDestroyView clears it so no save runs after the
     * view is gone.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * The items were created with null settings in buildItems, so each one gets the loaded values
     * here before the whole list is redrawn.
     */
    override fun onSettingsLoaded(settings: NotificationSettings) {
        binding?.setLoading(false)
        this.notificationSettings = settings
        movingItem?.update(settings)
        motionItem?.update(settings)
        batteryItem?.update(settings)
        adapter?.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = NotificationSettingsPresenter()
        tracker = ContactDialog()
        buildItems()
        subscribeToEvents()
        // The adapter is made in onCreate, before any view exists, so buildItems must already have
        // filled items.
        adapter = NotificationSettingsAdapter(items, this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.let {
            it.lifecycleOwner = this
            // The loading flag stays on until the presenter reports settings or an error.
            it.loading = true
            val recyclerView = it.recyclerView

            recyclerView.setHasFixedSize(true)
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
            recyclerView.adapter = adapter

            // This listener is never removed and records the container height after every layout
            // pass.
            it.root.viewTreeObserver.addOnGlobalLayoutListener {
                measuredHeight = it.container.measuredHeight
            }
            it.toolbar.setListener(this)
            it.toolbar.setTitle(context?.getString(R.string.settings_notifications_title))
        }
        // The presenter is attached only after the list and loading state are ready, so a quick
        // result lands on a prepared view.
        presenter?.attach(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = NotificationSettingsBinding.inflate(inflater, container, false)
        binding?.root?.let {
            LevelUtil.setupLevel(it, requireActivity())
        }
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.detach()
        // Pending delayed saves are discarded together with the presenter link.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()

        Analytics.trackScreen("settings.notifications")
    }

    /**
     * index is the row position set by buildItems: 1, 2 and 3 are the moving, motion and battery
     * rows. For example, switching off the motion row gives index 2 and sets motionNotify to
     * false.
     */
    override fun onSettingChanged(index: Int, enabled: Boolean) {
        notificationSettings?.let { settings ->
            when (index) {
                1 -> settings.movingNotify = enabled
                2 -> settings.motionNotify = enabled
                3 -> settings.batteryLowNotify = enabled
                else -> settings.batteryLowNotify = enabled
            }
            binding?.setLoading(true)
            // Each toggle posts its own save 500 ms later with the same settings object, so quick
            // toggles send several updates that all carry the latest values.
            handler.postDelayed({
                presenter?.updateSettings(settings)
            }, 500)
        }
    }

    /**
     * Only the loading state is cleared; the settings object keeps the values the user toggled.
     */
    override fun onError(t: Throwable) {
        binding?.setLoading(false)
        t.printStackTrace()
    }

    override fun closeScreen() {
        requireActivity().supportFragmentManager.popBackStack()
    }

    /**
     * Fills items in display order: the header at 0, the three toggles at 1 to 3 and the footer at
     * 4. onSettingChanged depends on these positions.
     */
    private fun buildItems() {
        movingItem = NotificationSettingItem(getString(R.string.notifications_moving), notificationSettings)
        motionItem = NotificationSettingItem(getString(R.string.notifications_motion), notificationSettings)
        batteryItem = NotificationSettingItem(getString(R.string.notifications_battery), notificationSettings)

        for (i in 0 until 5) {
            when (i) {
                0 -> {
                    items.add(NotificationListItem.header(getString(R.string.notifications_header)))
                }
                1 -> {
                    movingItem?.let { items.add(NotificationListItem.setting(it)) }
                }
                2 -> {
                    motionItem?.let { items.add(NotificationListItem.setting(it)) }
                }
                3 -> {
                    batteryItem?.let { items.add(NotificationListItem.setting(it)) }
                }
                4 -> {
                    items.add(NotificationListItem.text(getString(R.string.settings_notifications_footer)))
                }
            }
        }
    }
}
