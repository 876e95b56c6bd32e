/*
 * Hosts the main dashboard: a bottom navigation bar whose selections swap tagged fragments into
 * R.id.content, an EvtaVelPresenter that loads the bike and reports back through the view
 * callbacks, and a 30-second bike refresh timer. onCreate attaches the presenter and calls
 * loadBike; the navigation menu and its listener are built only once, in the first onBikeFeatures
 * call, which then applies any deep-link or shortcut action and clicks the starting tab. Every tab
 * selection first passes through checkPreconditions, which may show a paywall, country or
 * disconnected-bike sheet. The timer is started in onResume and cancelled in onPause, onStop and
 * onDestroy, and a "notification_receiver" broadcast marks the activity tab as having new items.
 */
package com.privalio.activity

import account.AccountStoreHolder
import app.action.BikeFetched
import activitycenter.ActivityCenterFragment
import analytics.Analytics
import analytics.AnalyticsKey
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import base.ActivityCallbacks
import base.BaseActivity
import base.BikeDetailFragmentBack
import app.map2.BikeDashboardFragment
import app.evtavel.EvtaVelPresenter
import bikeview.EvtaVelView
import com.privalio.R
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.BikeFeatures
import com.privalio.ctkit.sdk.data.BikeType
import com.privalio.ctkit.sdk.data.CTActivityModel
import com.privalio.ctkit.sdk.service.AuthService
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.util.ContactDialog
import app.country3.CountryAlertFragment
import databinding.ActivityDashboardBinding
import digitallock.DigitalLockFragment
import app.bike4.BikeDisconnectedFragment
import app.geofence.ui2.GeofenceFragment
import geofencelist.GeofenceListView
import health.HealthStatisticDashboardFragment
import app.level.LevelUtil
import app.dashboard.ui.DashboardFragment
import location.LocationPreloader
import map.MapFragment
import app.navigation.NavigationHelper
import paywall.PaywallFragment
import app.galvonor.GalvoNorFragment
import phoneasgps.Version
import prefs.PreferencesProvider
import app.ridelist.RideListFragment
import session.SessionManager
import app.dashboard.BikeDetailsFragment
import app.bike.share.ShareBikeFragment
import shortcuts.ShortcutHelper
import store.AppStore
import timers.TimerFactory
import app.subscription.AppHelper
import app.subscription.SubscriptionChecker
import app.subscription.replaceFragment
import java.util.ArrayList
import java.util.Timer

class DashboardActivity : BaseActivity(), EvtaVelView,
    ActivityCallbacks, GeofenceListView {

    /**
     * Stays null until onCreate sets the content view, and for good if onCreate returns early;
     * every use goes through ?. so those calls do nothing.
     */
    private var binding: ActivityDashboardBinding? = null
    private var presenter: EvtaVelPresenter? = null
    /**
     * Replaced by each restartBikeRefreshTimer call, which cancels the previous timer first.
     */
    private var refreshTimer: Timer? = null
    /**
     * Set in onCreate only when the SHORTCUT_ENABLED extra is true, and read once in the first
     * onBikeFeatures call.
     */
    private var shortcutAction: String? = null
    /**
     * Makes handleMoveToAction run at most once per activity instance.
     */
    private var alertShown: Boolean = false
    private var notificationReceiver: BroadcastReceiver? = null
    /**
     * Keeps the disconnected-bike sheet from being queued on every tab tap; reset in onRestart and
     * in the first onBikeFeatures call.
     */
    private var disconnectedAlertShown = false

    /**
     * True until the first onBikeFeatures call builds the menu; later feature updates only
     * republish shortcuts and set the crash key.
     */
    private var firstLoad = true

    /**
     * Runs all delayed navigation on the main thread; onDestroy drops its pending posts so none
     * fire after destruction.
     */
    private val handler = Handler(Looper.getMainLooper())

    companion object {
        // Written in onCreate; because it sits in the companion it outlives the activity instance
        // it came from.
        private var launchIntent: Intent? = null
        var lastActivityDate: Long? = null

        // Gives RefreshCallback access to the private presenter; returns null when onCreate never
        // created one.
        fun getPresenter(activity: DashboardActivity): EvtaVelPresenter? {
            return activity.presenter
        }
    }

    /**
     * The receiver reacts only to action "notification_receiver"; when the boolean extra is true,
     * or absent since it defaults to true, it switches the activity tab to the "new" icon and
     * passes the stored newest date to presenter.setFilterTime. Registered in onCreate and
     * unregistered in onDestroy.
     */
    private fun registerNotificationReceiver() {

        notificationReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                if (intent.action == "notification_receiver") {
                    // get value from extra
                    val action = intent.getBooleanExtra("notification_receiver_action", true)
                    if (action) {
                        // update the activity tab icon
                        if (context != null) {
                            val item = binding?.navView?.menu?.findItem(R.id.nav_activity)
                            item?.icon = ContextCompat.getDrawable(context, R.drawable.ic_activity_new)
                        }
                        // The preference defaults to 0 when never written, so setFilterTime then
                        // receives 0; the value is null only when the context is null.
                        val latestDate = if (context != null) {
                            PreferencesProvider.getPreferences(context)
                                .getLong("activity_center_newest_date", 0)
                        } else null
                        if (latestDate != null) {
                            presenter?.setFilterTime(latestDate)
                        }
                    }
                }
            }
        }

        val intentFilter = IntentFilter()
        intentFilter.addAction("notification_receiver")
        // From Android 13 the receiver must declare its export state; RECEIVER_NOT_EXPORTED keeps
        // other apps from delivering to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(notificationReceiver, intentFilter, RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(notificationReceiver, intentFilter)
        }
    }

    /**
     * The result goes back to the item-selected listener: true selects the item, false leaves the
     * current selection in place.
     */
    private fun handleMenuItem(item: MenuItem): Boolean {

        // A non-null result (false) from checkPreconditions ends the selection before any fragment
        // is swapped; null lets it go on.
        checkPreconditions(item)?.let { return it }

        // Tapping the tab that is already checked reloads nothing.
        if (item.isChecked) {
            return false
        }
        // Progress is shown before every swap; this method never hides it again.
        setProgressVisible(true)

        when (item.itemId) {
            R.id.nav_activity -> {
                // empty activity list if viewing activity
                onActivitiesUpdated(arrayListOf())

                // An existing fragment with this tag is reused, otherwise a new one is made; the
                // same tag is passed to replaceFragment so the next lookup finds it.
                val frag = supportFragmentManager.findFragmentByTag("com.privalio.ActivityCenterFragment") ?: ActivityCenterFragment.newInstance()
                supportFragmentManager.replaceFragment(R.id.content, frag, "com.privalio.ActivityCenterFragment")
                return true
            }
            R.id.nav_ride -> {
                // The tag is not the class name; it must match the tag used when onBikeFeatures
                // sets the initial ride screen, so both paths share one instance.
                val frag = supportFragmentManager.findFragmentByTag("com.privalio.component.phoneasgps.fragment.StartRideFragment") ?: GalvoNorFragment.newInstance()
                supportFragmentManager.replaceFragment(R.id.content, frag, "com.privalio.component.phoneasgps.fragment.StartRideFragment")
                return true
            }
            R.id.nav_devices -> {
                // The bike list is requested before the bike dashboard is shown.
                presenter?.requestBikes()
                presenter?.sendPrimaryAction()
                val frag = supportFragmentManager.findFragmentByTag("com.privalio.BikeDashboardFragment") ?: BikeDashboardFragment.newInstance()
                supportFragmentManager.replaceFragment(R.id.content, frag, "com.privalio.BikeDashboardFragment")
                return true
            }
            R.id.nav_location -> {
                presenter?.sendPrimaryAction()
                val frag = supportFragmentManager.findFragmentByTag("com.privalio.LocationDashboardFragment") ?: DashboardFragment.newInstance()
                supportFragmentManager.replaceFragment(R.id.content, frag, "com.privalio.LocationDashboardFragment")
                return true
            }
            R.id.nav_health -> {
                presenter?.sendSecondaryAction()
                val frag = supportFragmentManager.findFragmentByTag("com.privalio.HealthStatisticDashboardFragment") ?: HealthStatisticDashboardFragment.newInstance()
                supportFragmentManager.replaceFragment(R.id.content, frag, "com.privalio.HealthStatisticDashboardFragment")
                return true
            }
            R.id.nav_settings -> {
                val frag = supportFragmentManager.findFragmentByTag("com.privalio.SettingsFragment") ?: BikeDetailsFragment.newInstance()
                supportFragmentManager.replaceFragment(R.id.content, frag, "com.privalio.SettingsFragment")
                return true
            }
            else -> return false
        }
    }

    /**
     * The click is posted 400 ms later, and going through the nav view routes it through
     * handleMenuItem and its checks.
     */
    private fun openActivityCenter() {
        binding?.progressView?.visibility = View.VISIBLE
        handler.postDelayed({
            binding?.navView?.findViewById<View>(R.id.nav_activity)?.performClick()
        }, 400)
    }

    /**
     * The tab click happens right away and the lock screen is shown on top 300 ms later, after the
     * tab switch has been started.
     */
    private fun openDigitalLock() {
        binding?.navView?.findViewById<View>(R.id.nav_devices)?.performClick() // Simulate clicking the bottom nav item


        handler.postDelayed({
            val digitalLockFragment = DigitalLockFragment.newInstance()
            LevelUtil.showFragment(this, digitalLockFragment, "com.privalio.DigitalLockFragment")
        }, 300)
    }

    /**
     * Timeline: at 0 ms the location tab (with a connectivity subscription) or the ride tab is
     * clicked, at 300 ms the settings tab, and at 500 ms ShareBikeFragment is shown over it.
     */
    private fun openFriendsView() {
        presenter?.sendPrimaryAction()
        if (SubscriptionChecker.hasConnectivitySubscription()) {
            binding?.navView?.findViewById<View>(R.id.nav_location)?.performClick()
        } else {
            binding?.navView?.findViewById<View>(R.id.nav_ride)?.performClick()
        }

        handler.postDelayed({
            binding?.navView?.findViewById<View>(R.id.nav_settings)?.performClick()
        }, 300)

        handler.postDelayed({
            val inviteFriendFragment = ShareBikeFragment.newInstance()
            LevelUtil.showFragment(this, inviteFriendFragment, "com.privalio.InviteFriendFragment")
        }, 500)

    }

    /**
     * The action is compared with localized strings, so it must be the string resource's text in
     * the current locale; unmatched values do nothing, and the geofence action does nothing
     * without a connectivity subscription.
     */
    private fun handleMoveToAction(action: String) {
        // The flag is set before any branch, so even an unmatched action uses up the single call.
        if (alertShown) return
        alertShown = true
        val dir = action
        if (dir == getString(R.string.commons_dashboard_tooltip_trip_history)){
            if (SubscriptionChecker.hasConnectivitySubscription()) {
                binding?.navView?.findViewById<View>(R.id.nav_location)?.performClick()
            } else {
                binding?.navView?.findViewById<View>(R.id.nav_ride)?.performClick()
            }

            handler.postDelayed({
                val fragment = RideListFragment.newInstance()
                LevelUtil.showFragment(this, fragment, "com.privalio.RideListFragment")
            }, 300)
        } else if (dir == getString(R.string.commons_nav_item_ridesAnalytics)) {
            binding?.navView?.findViewById<View>(R.id.nav_health)?.let {
                it.performClick()
            }

        } else if (dir == getString(R.string.commons_dashboard_tooltip_geofence)) {
            if (SubscriptionChecker.hasConnectivitySubscription()) {
                binding?.navView?.findViewById<View>(R.id.nav_location)?.performClick()
                handler.postDelayed({
                    val fragment = GeofenceFragment.newInstance()
                    LevelUtil.showFragment(this, fragment, "com.privalio.GeofencesMapFragment")
                }, 300)
            }
        } else if (dir == getString(R.string.commons_nav_item_activity)) {
            binding?.navView?.findViewById<View>(R.id.nav_activity)?.performClick()
        }
    }

    /**
     * Every sheet from checkPreconditions appears 500 ms after the tap that caused it.
     */
    private fun showFragmentDelayed(targetFragment: Fragment, targetFragmentTag: String) {
        handler.postDelayed({
            LevelUtil.showFragment(this, targetFragment, targetFragmentTag)
        }, 500)
    }

    /**
     * Both the initial delay and the period are 30000 ms, so the first refresh comes 30 s after
     * resume, not at once.
     */
    private fun startBikeRefresh(activity: DashboardActivity, refreshLocations: Boolean?) {
        refreshTimer = TimerFactory.create("bike refresh", false)
        refreshTimer?.scheduleAtFixedRate(BikeRefreshTask(activity, refreshLocations), 30000, 30000)
    }

    private fun restartMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP removes the activities above an existing MainActivity, and finish then closes
        // this one too.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    /**
     * Does nothing while the binding, the menu or the item is missing, for example before
     * onBikeFeatures inflates the menu.
     */
    private fun setMenuItemVisible(navActivity: Int, b: Boolean) {
        binding?.navView?.menu?.findItem(navActivity)?.setVisible(b)
    }

    // Returns the result to report for the menu selection, or null to let navigation continue
    private fun checkPreconditions(item: MenuItem? = null): Boolean? {
        // Checks run in order: paywall, missing country, missing bike location; the first two
        // return false and block navigation, the third only shows a sheet and returns null.
        if (!SubscriptionChecker.hasConnectivitySubscription()) {
            // The paywall appears only without a connectivity subscription, when nonConnected is
            // false or null, and only for the location or health tab; with a null item, as from
            // onRestart, this branch shows nothing.
            if (AppStore.instance.getState().featuresStatus.features?.nonConnected != true){
                if (item?.itemId == R.id.nav_location || item?.itemId == R.id.nav_health) {
                    // This logic is only triggered if the user tries to click on Nav Location or Nav Health
                    val bottomSheetFragment = PaywallFragment.newInstance()
                    showFragmentDelayed(
                        bottomSheetFragment,
                        "com.privalio.component.paywall.fragment.PaywallFragment"
                    )
                    return false // Prevents navigation to the selected fragment
                }
            }
        }

        val user = AppStore.instance.getState().userStatus.user
        // A missing user or country blocks every tab; from onRestart the result is ignored, but
        // the dialog is still shown.
        if (user?.country == null) {
            val dialogCountry = CountryAlertFragment.newInstance()
            showFragmentDelayed(
                dialogCountry,
                "com.privalio.component.user.usercountryalert.fragment.UserCountryAlertFragment"
            )
            return false
        }

        val bike = AppStore.instance.getState().bikeStatus.bike
        // A missing bike or bike location shows the sheet once until the flag is reset, and
        // navigation still continues.
        if (bike?.lastLocation == null && !disconnectedAlertShown) {
            disconnectedAlertShown = true
            showFragmentDelayed(
                BikeDisconnectedFragment.newInstance(),
                "com.privalio.component.disconnectedbikealert.DisconnectedBikeAlertFragment"
            )
        }
        return null
    }

    // Interface implementations
    override fun onBikeTypeUpdated(bikeType: BikeType?) {
        bikeType?.name?.let { Analytics.setUserProperty(AnalyticsKey.BIKE_TYPE_NAME, it) }
    }

    /**
     * An empty list resets the icon; a non-empty list is only passed on to an
     * ActivityCenterFragment that is already added, and the icon is left as it is.
     */
    override fun onActivitiesUpdated(activities: ArrayList<CTActivityModel>) {
        val notificationIcon = binding?.navView?.menu?.findItem(R.id.nav_activity)
        if (activities.isEmpty()) {
            notificationIcon?.icon = ContextCompat.getDrawable(this, R.drawable.ic_activity_outline)
        } else {
            val fragment = supportFragmentManager.findFragmentByTag("com.privalio.ActivityCenterFragment") as ActivityCenterFragment?
            if (fragment != null && fragment.isAdded) {
                fragment.updateActivities(activities)
            }
        }
    }

    override fun onNoInternet() {
        AppHelper.showNoInternet(this)
    }

    override fun setProgressVisible(visible: Boolean) {
        binding?.progressView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onBikeFeatures(bike: Bike, features: BikeFeatures) {
        // Both flags are nonConnected == false, so a null nonConnected counts as false.
        ShortcutHelper.publishShortcuts(this, features.nonConnected == false, features.nonConnected == false)
        if (firstLoad) {
            //get latest activity in the shared preferences
            val latestDate = PreferencesProvider.getPreferences(this).getLong("activity_center_newest_date", 0)

            presenter?.setFilterTime(latestDate)

            firstLoad = false
            disconnectedAlertShown = false
            binding?.let {
                // The listener is set before the menu is inflated; because this block runs once
                // per instance, the menu is never inflated twice.
                it.navView.setOnItemSelectedListener { item -> handleMenuItem(item) }

                // Check for non-connected feature
                if (features.nonConnected == true) {
                    it.navView.inflateMenu(R.menu.main_navigation_menu_non_connected)

                    val account = AccountStoreHolder.getInstance()?.getAccount()
                    // Riding being disabled hides the health and ride tabs only in the
                    // non-connected menu.
                    if (account?.isRidingEnabled() == false){
                        binding?.navView?.menu?.findItem(R.id.nav_health)?.setVisible(false)
                        binding?.navView?.menu?.findItem(R.id.nav_ride)?.setVisible(false)
                    }

                } else {
                    it.navView.inflateMenu(R.menu.main_navigation_menu) // Inflate default menu
                }

                // Disable mutating iconTint
                it.navView.itemIconTintList = null
                // ridesDisabled hides only the health tab, whichever menu was inflated.
                if (features.ridesDisabled == true){
                    binding?.navView?.menu?.findItem(R.id.nav_health)?.setVisible(false)
                }
            }

            //check the move_to_action intent extra
            val moveToAction = intent.getStringExtra("move_to_action")

            // Only these three values act; null or any other value changes nothing.
            when (moveToAction) {
                "friends_view" -> {
                    // The fetched bike goes to the store before the friends view opens.
                    AppStore.instance.dispatch(BikeFetched(bike))
                    openFriendsView()
                }
                "digital_lock_view" -> openDigitalLock()
                "activity_view" -> openActivityCenter()
            }

            // This runs in addition to any move_to_action handling above.
            if (shortcutAction != null) handleMoveToAction(shortcutAction!!)

            // Set initial screen based on feature
            if (features.nonConnected == true) {
                presenter?.sendPrimaryAction()
                binding?.navView?.findViewById<View>(R.id.nav_ride)?.performClick()
                supportFragmentManager.replaceFragment(R.id.content, GalvoNorFragment.newInstance(), "com.privalio.component.phoneasgps.fragment.StartRideFragment")
            } else {
                if (SubscriptionChecker.hasConnectivitySubscription()) {
                    binding?.navView?.findViewById<View>(R.id.nav_location)?.performClick()
                    supportFragmentManager.replaceFragment(R.id.content, DashboardFragment.newInstance(), "com.privalio.LocationDashboardFragment")
                } else {
                    binding?.navView?.findViewById<View>(R.id.nav_devices)?.performClick()
                    supportFragmentManager.replaceFragment(R.id.content, BikeDashboardFragment.newInstance(), "com.privalio.BikeDashboardFragment")
                }
            }
        }

        // firebase
        val crashlytics = FirebaseCrashlytics.getInstance()
        // Set on every call, not only the first, so crash reports carry the latest bike id.
        crashlytics.setCustomKey("bikeId", bike.id)
    }

    override fun onContactRequested(requestContact: Boolean) {
        // Makes the contact view visible and shows the dialog inside its container; onContactShow
        // and the back button hide it again.
        binding?.let {
            val view = it.contactView
            view.visibility = View.VISIBLE
            ContactDialog().show(view.context, it.contactBinding.contactContainer)
        }
    }

    override fun onContactShow() {
        binding?.let {
            ContactDialog().hide(this, it.contactView)
        }
    }

    /**
     * Example: devices tab checked gives null; otherwise the location tab's checked state gives
     * true or false, so the settings tab gives false. The old timer is cancelled before a new one
     * is created on the UI thread.
     */
    override fun restartBikeRefreshTimer() {
        var refreshUser: Boolean? = null
        if (binding?.navView?.menu?.findItem(R.id.nav_devices) == null || binding?.navView?.menu?.findItem(R.id.nav_devices)?.isChecked != true) {
            refreshUser = binding?.navView?.menu?.findItem(R.id.nav_location)?.isChecked == true
        }
        refreshTimer?.cancel()
        runOnUiThread { startBikeRefresh(this, refreshUser) }
    }

    override fun onRestartRequested() {
        // restart
        NavigationHelper.restartMainActivity(this)
    }

    override fun onHidden() { }

    override fun onBikeRegistrationRequested() {
        NavigationHelper.showBikeRegistration(this, finishActivity = false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only an auth result carrying data clears sessions and restarts MainActivity; super is
        // called in every case.
        if (data != null && requestCode == AuthService.getAuthRequestCode()) {
            // cleanup authentication
            AuthService().clearSessions()
            // relaunch
            restartMainActivity()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // An open contact dialog is closed first and uses up the back press.
        if (binding?.contactView != null && binding?.contactView?.visibility == View.VISIBLE) {
            val dialog = ContactDialog()
            dialog.hide(this, binding?.contactView)
        } else {
            val fragments = supportFragmentManager.fragments
            if (fragments.isNotEmpty()) {
                // Only the last fragment in the manager's list gets to handle back; when there are
                // no fragments the press is consumed and nothing happens.
                val fragment = fragments[fragments.size - 1]
                if (fragment is BikeDetailFragmentBack) {
                    fragment.handleBackPressed()
                } else {
                    super.onBackPressed()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // check launch intent data
        if (intent.getBooleanExtra("SHORTCUT_ENABLED", false)) {
            // handle action
            shortcutAction = intent.getStringExtra("SHORTCUT")
        }

        // dismiss notification
        if (intent.hasExtra("notificationId")) {
            // -1 is the default used for a missing id, and nothing is cancelled for it.
            val notificationId = intent.getIntExtra("notificationId", -1)
            if (notificationId != -1) {
                val notificationManager =
                    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancel(notificationId)

                // stop here if notifications are disabled
                if (!notificationManager.areNotificationsEnabled()) {
                    return
                }
            }
        }

        setupActivity()

        binding = DataBindingUtil.setContentView(this, R.layout.activity_dashboard)
        // attach comes before loadBike so the presenter's callbacks reach this view.
        presenter = EvtaVelPresenter().also {
            it.attach(this)
            it.loadBike()
        }

        binding?.apply {
            contactBinding.bind(this@DashboardActivity)
            loading = false
        }

        val preferences = PreferencesProvider.getPreferences(this)
        // The flag is written on every creation.
        preferences.edit().putBoolean("no_internet_first_shown", true).apply()

        LocationPreloader.preload(this)

        launchIntent = this.intent

        //force create menu for top bar
        invalidateOptionsMenu()
        // Registered last, after the binding exists, so its icon change has a menu to work on.
        registerNotificationReceiver()
    }

    /**
     * Toggles bottom navigation items, not the menu parameter; with no account nothing changes,
     * and the ride tab follows isRidingEnabled.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        //show navigation menu items based on the account
        val accountStoreHolder = AccountStoreHolder.getInstance()
        val account = accountStoreHolder?.getAccount()

        if (account != null) {
            setMenuItemVisible(R.id.nav_activity, true)
            setMenuItemVisible(R.id.nav_ride, account.isRidingEnabled())
            setMenuItemVisible(R.id.nav_devices, true)
            setMenuItemVisible(R.id.nav_location, true)
            setMenuItemVisible(R.id.nav_settings, true)
            setMenuItemVisible(R.id.nav_health, true)
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is detached and the timer cancelled here as well, in case onStop has not
        // already done it.
        presenter?.onDetach()
        refreshTimer?.cancel()
        SessionManager.clear()
        Version.setListener(null)
        // A null token removes every pending post, including the delayed fragment shows.
        handler.removeCallbacksAndMessages(null)
        // The receiver is null when onCreate returned early, so nothing is unregistered then.
        notificationReceiver?.let { unregisterReceiver(it) }
    }

    override fun onPause() {
        super.onPause()
        // onResume starts a new timer, so refreshes run only while the activity is in the
        // foreground.
        refreshTimer?.cancel()
    }

    override fun onRestart() {
        super.onRestart()
        // Resetting the flag lets the disconnected-bike sheet appear again when the user returns;
        // the check result is ignored.
        disconnectedAlertShown = false
        checkPreconditions()
    }

    override fun onResume() {
        super.onResume()
        // Reattaches after onStop detached the presenter, before the timer restarts.
        presenter?.attach(this)
        restartBikeRefreshTimer()
    }

    override fun onStop() {
        super.onStop()
        presenter?.onDetach()
        refreshTimer?.cancel()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Only gaining focus is passed on, and only to MapFragment instances; losing focus is not.
        supportFragmentManager.fragments.forEach { fragment ->
            if (fragment is MapFragment && hasFocus) {
                fragment.onWindowFocusChanged(hasFocus)
            }
        }
    }

    fun getBinding(): ActivityDashboardBinding? {
        return binding
    }

    /** A tab at the root shows no up arrow in the top bar. */
    fun setNavVisible(visible: Boolean) {
        supportActionBar?.setDisplayHomeAsUpEnabled(visible)
    }

    fun setToolbarVisible(visible: Boolean) {
        if (visible) supportActionBar?.show() else supportActionBar?.hide()
    }
}
