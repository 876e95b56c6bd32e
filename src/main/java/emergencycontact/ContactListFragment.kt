/*
 * Shows a list of contacts that the user can pick emergency contacts from, filled by the presenter
 * through the view interface. The presenter is created in onCreate, attached in onViewCreated once
 * the binding exists, and detached in onDestroyView. The presenter calls showContacts to build the
 * adapter and passEmergencyContacts to return the picked contacts to the emergency contact screen
 * underneath.
 */
package emergencycontact

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.analytics.Analytics
import app.contacts.ContactItem
import app.contacts.ContactsAdapter
import app.databinding.ContactListBinding
import app.level.LevelUtil
import app.util.ContactDialog
import base.BaseFragment
import com.privalio.ctkit.sdk.data.InviteModel
import emergencycontact.presenter.ContactListPresenter
import emergencycontact.view.ContactListView

class ContactListFragment : BaseFragment<Any>(), ContactListView {

    private var presenter: ContactListPresenter? = null
    private var dialogHelper: ContactDialog? = null
    private var adapter: ContactsAdapter? = null
    private var binding: ContactListBinding? = null

    companion object {
        fun newInstance(): ContactListFragment {
            return ContactListFragment()
        }
    }

    /**
     * Hands the adapter's current contacts back to the presenter; this does nothing until
     * showContacts has built an adapter.
     */
    override fun refreshAdapter() {
        adapter?.contacts?.let {
            presenter?.updateContacts(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = ContactListPresenter()
        dialogHelper = ContactDialog()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The root is not attached here; the fragment manager adds the returned view to the
        // container.
        binding = ContactListBinding.inflate(inflater, container, false)
        binding?.root?.let {
            LevelUtil.applyLevelStyle(it, requireActivity())
        }
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.detach()
    }

    override fun goBack() {
        requireActivity().supportFragmentManager.popBackStackImmediate()
    }

    override fun passEmergencyContacts(mFriends: List<InviteModel>) {
        val fragmentManager = requireActivity().supportFragmentManager

        // Popping first puts the emergency contact screen back on top before it is searched for
        // among the fragments.
        fragmentManager.popBackStackImmediate()

        val fragment = fragmentManager.fragments.firstOrNull {
            it is EmergencyContactFragment
        } as EmergencyContactFragment

        // Only flagged friends are passed on, so three friends with one flagged as an emergency
        // contact give a list of one.
        fragment.updateFriends(mFriends.filter { it.isEmergencyContact })
    }

    override fun showContacts(mFriends: List<InviteModel>) {
        // Each call replaces the previous adapter, and each item starts selected when its friend
        // is already an emergency contact.
        adapter = ContactsAdapter(
            mFriends.map {
                ContactItem(it, it.isEmergencyContact)
            },
            requireContext()
        )
        // Stable ids must be set before the adapter is given to the RecyclerView, because
        // RecyclerView rejects this change once it observes the adapter.
        adapter?.setHasStableIds(true)
        binding?.also {
            it.recyclerView.also { view ->
                view.setHasFixedSize(true)
                view.layoutManager = LinearLayoutManager(view.context)
                view.adapter = adapter
            }
        }
    }

    override fun onPause() {
        super.onPause()

        Analytics.trackScreen("emergency.contactList")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.callback = this
        // Attached after the callback is set, so presenter calls made during attach already find a
        // bound view.
        presenter?.attach(this)
    }

    override fun onError(throwable: Throwable) {
        binding?.loading = false
        throwable.printStackTrace()
    }
}
