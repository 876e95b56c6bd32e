package emergencycontact.view

import com.privalio.ctkit.sdk.data.InviteModel

/** The emergency contact screen, as its presenter sees it. */
interface EmergencyContactView {
    fun updateContactList(contacts: List<InviteModel>?)
    fun onContactSelected(item: InviteModel?)
    fun markShown()
    fun onError(t: Throwable)
}

/** The list to pick emergency contacts from, as its presenter sees it. */
interface ContactListView {
    fun showContacts(mFriends: List<InviteModel>)
    fun passEmergencyContacts(mFriends: List<InviteModel>)
    fun refreshAdapter()
    fun goBack()
    fun onError(throwable: Throwable)
}
