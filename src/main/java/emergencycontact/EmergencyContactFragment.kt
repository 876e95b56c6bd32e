/*
 * Lets the user switch emergency mode on or off and manage emergency contacts, including
 * themselves. Contact lists arrive from the presenter through updateContactList, or from the
 * contact list screen through updateFriends. The switch state and the hasContacts and
 * emergencyContactSelected flags decide which confirmation the next, done and cancel actions show.
 * The confirmation is drawn from fields on the binding, and its positiveText tells the later click
 * handlers which prompt is open.
 */
package emergencycontact

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.R
import app.analytics.Analytics
import app.analytics.AnalyticsEvent
import app.bike.share.ShareBikeFragment
import app.databinding.EmergencyContactBinding
import app.level.LevelUtil
import app.ui.BikeCallback
import app.util.ContactDialog
import base.BaseFragment
import base.ContactCallback
import com.privalio.ctkit.sdk.data.InviteModel
import emergencycontact.presenter.EmergencyContactPresenter
import emergencycontact.view.EmergencyContactView

class EmergencyContactFragment : BaseFragment<Any>(), EmergencyContactView, ContactCallback, BikeCallback {

    private var binding: EmergencyContactBinding? = null
    private var presenter: EmergencyContactPresenter? = null
    /**
     * Stays true until the presenter calls markShown. While it is true, adding a contact opens the
     * contact list directly.
     */
    private var firstShow = true
    /**
     * Records whether the last list passed to updateContactList was non-empty.
     */
    private var hasContacts = false
    /**
     * Records whether the last contact reported to onContactSelected was an emergency contact.
     */
    private var emergencyContactSelected = false

    companion object {
        fun newInstance(): EmergencyContactFragment {
            return EmergencyContactFragment().apply {
                arguments = Bundle()
            }
        }
    }

    /**
     * The switch and toggleEnabled are always set opposite to each other, and each change is
     * tracked. If there is no binding, nothing happens and no event is sent.
     */
    private fun setEmergencyStatus(status: Boolean) {
        binding?.also {
            it.emergencyToggle.toggleSwitch.isChecked = status
            it.toggleEnabled = !status

            Analytics.trackEvent(
                AnalyticsEvent.CD_SET_STATUS,
                if (status) mapOf("on" to true) else mapOf("on" to false)
            )
        }
    }

    private fun showConfirmDialog(title: String, description: String, positiveButton: String, negativeButton: String) {
        binding?.also {
            // The prompt's text is set through the binding right after showing, and positiveText
            // is later compared against action_add in onInviteClick and onCancelClick.
            ContactDialog().show(context, it.footer.footerView)

            it.dialogVisible = true
            it.dialogTitle = title
            it.dialogMessage = description
            it.positiveText = positiveButton
            it.negativeText = negativeButton
        }
    }

    fun updateFriends(friends: List<InviteModel>) {
        // The presenter receives the list before the summary is rebuilt from it.
        presenter?.setFriends(friends as ArrayList<InviteModel>)
        updateContactList(friends)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = EmergencyContactPresenter()
    }

    override fun updateContactList(contacts: List<InviteModel>?) {
        // A null list and an empty list both take the else branch.
        if (!contacts.isNullOrEmpty()) {
            binding?.also {
                hasContacts = true
                // The summary uses the first word of each display name and skips null names, so
                // "Ana Lopez" and "Ben" give "Ana, Ben".
                it.contactsSummary = contacts.mapNotNull {
                    it.displayName?.substringBefore(" ")
                }.joinToString(", ")

                // Any non-empty contact list forces emergency mode on.
                setEmergencyStatus(true)

                Analytics.trackEvent(
                    AnalyticsEvent.CD_SET_CONTACTS,
                    mapOf("on" to true)
                )
            }
        } else {
            // The flag is cleared even without a binding, and the switch is left as it is.
            hasContacts = false
            binding?.contactsSummary = getString(R.string.contact_switch_description_empty)

            Analytics.trackEvent(
                AnalyticsEvent.CD_SET_CONTACTS,
                mapOf("on" to false)
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = EmergencyContactBinding.inflate(inflater, container, false)
        binding?.root?.let {
            LevelUtil.applyLevelStyle(it, requireActivity())
        }
        return binding?.root
    }

    override fun onNextClick() {
        binding?.apply {
            // This holds the switch's inverse, so the else branch flips the switch.
            val isToggleEnabled = !emergencyToggle.toggleSwitch.isChecked

            // Switching off while contacts exist asks for confirmation first. For example, a
            // checked switch with hasContacts true shows the prompt, while an unchecked switch is
            // simply turned on.
            if (emergencyToggle.toggleSwitch.isChecked && (hasContacts || emergencyContactSelected)) {
                showConfirmDialog(
                    getString(R.string.contact_emergency_dialog_title),
                    getString(R.string.contact_emergency_dialog_two_desc),
                    getString(R.string.contact_emergency_dialog_positive),
                    getString(R.string.contact_emergency_dialog_negative)
                )
            } else {
                setEmergencyStatus(isToggleEnabled)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.detach()
        // Clearing the binding turns later binding-guarded callbacks into no-ops.
        binding = null
    }

    override fun onSelfContactToggled() {
        binding?.apply {
            val isEnabled = contactToggle.contactSwitch.isChecked
            // The loading state is cleared again by onContactSelected or onError.
            loading = true
            // An unchecked switch means the user is asking to add themselves. The result comes
            // back through onContactSelected.
            if (!isEnabled) {
                presenter?.selectSelf()

                Analytics.trackEvent(
                    AnalyticsEvent.CD_SET_SELF_CONTACT,
                    mapOf("on" to true)
                )
            } else {
                presenter?.deselectSelf()

                Analytics.trackEvent(
                    AnalyticsEvent.CD_SET_SELF_CONTACT,
                    mapOf("on" to false)
                )
            }
        }
    }

    override fun onPause() {
        super.onPause()

        Analytics.trackScreen("emergency.contact")
    }

    override fun onHeaderAction() {
    }

    override fun markShown() {
        firstShow = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.apply {
            callback = this@EmergencyContactFragment
            emergencyToggle.listener = this@EmergencyContactFragment
            contactToggle.listener = this@EmergencyContactFragment
            contactList.listener = this@EmergencyContactFragment
            footer.listener = this@EmergencyContactFragment
            dialogVisible = false
            loading = false

            // Follows the same inverse rule as setEmergencyStatus.
            toggleEnabled = !emergencyToggle.toggleSwitch.isChecked

            header.listener = this@EmergencyContactFragment
            header.headerTitle = context?.getString(R.string.contact_page_title)
        }
        // Attached last, so every listener is wired before the presenter reports back.
        presenter?.attach(this)
    }

    override fun onError(t: Throwable) {
        binding?.loading = false
        t.printStackTrace()
    }

    override fun onInviteClick() {
        binding?.also {
            // Only the add-contact prompt opens the share screen. Every prompt is hidden either
            // way.
            if (it.positiveText == getString(R.string.action_add)) {
                LevelUtil.openLevel(requireActivity(), ShareBikeFragment.newInstance(), "com.privalio.InviteFriendFragment")
            }
            it.dialogVisible = false
            ContactDialog().showAnchored(requireContext(), it.footer.footerView)
        }
    }

    override fun onAddContactClick() {
        // After the first showing, the user is asked before the contact list opens.
        if (!firstShow) {
            showConfirmDialog(
                requireContext().getString(R.string.contact_title),
                requireContext().getString(R.string.contact_message),
                requireContext().getString(R.string.action_add),
                requireContext().getString(R.string.contact_no)
            )
        } else {
            LevelUtil.openLevel(requireActivity(), ContactListFragment.newInstance(), "com.privalio.SelectContactFragment")
        }
    }

    override fun onDoneClick() {
        binding?.apply {
            // Detect when the user has the emergency mode on but has done
            // so without adding a contact.
            if (emergencyToggle.toggleSwitch.isChecked && !hasContacts && !emergencyContactSelected) {
                showConfirmDialog(
                    getString(R.string.contact_ask_title),
                    getString(R.string.contact_ask_message),
                    getString(R.string.contact_ask_positive),
                    getString(R.string.contact_ask_negative)
                )
            } else {
                // Otherwise the screen closes.
                requireActivity().supportFragmentManager.popBackStackImmediate()
            }
        }
    }

    override fun onContactSelected(item: InviteModel?) {
        binding?.loading = false
        binding?.contactToggle?.apply {
            // A null item counts as not being an emergency contact.
            contactSwitch.isChecked = item?.isEmergencyContact == true
            emergencyContactSelected = item?.isEmergencyContact == true

            // This can only turn emergency mode on, never off.
            if (item?.isEmergencyContact == true) {
                setEmergencyStatus(true)
            }
        }
    }

    override fun onCancelClick() {
        binding?.also {
            // Cancelling the add-contact prompt only closes it. Cancelling any other prompt clears
            // the contacts and turns emergency mode off.
            if (it.positiveText == getString(R.string.action_add)) {
                it.dialogVisible = false
                ContactDialog().showAnchored(requireContext(), it.footer.footerView)
            } else {
                it.dialogVisible = false
                ContactDialog().showAnchored(requireContext(), it.footer.footerView)
                presenter?.clearContacts()
                setEmergencyStatus(false)

                Analytics.trackEvent(
                    AnalyticsEvent.CD_SET_CONTACTS,
                    mapOf("on" to false)
                )

                Analytics.trackEvent(
                    AnalyticsEvent.CD_SET_STATUS,
                    mapOf("on" to false)
                )
            }
        }
    }
}
