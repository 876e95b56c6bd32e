/*
 * Two presenters for emergency contacts of the bike selected in the shared AppStore. Each fetch or
 * change runs on the IO scheduler and reports on the main thread. Every subscription goes into the
 * presenter's disposables, which detach clears before the base detach. Each method returns early
 * without calling the view when no bike is selected. EmergencyContactPresenter keeps the current
 * friends list; ContactListPresenter saves changed choices one after another and hands the saved
 * list back.
 */
package emergencycontact.presenter

import app.contacts.ContactItem
import app.store.AppStore
import base.BasePresenter2
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.InviteModel
import com.privalio.ctkit.sdk.service.EmergencyContactService
import com.privalio.ctkit.sdk.service.InviteService
import emergencycontact.view.ContactListView
import emergencycontact.view.EmergencyContactView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

private fun selectedBike(): Bike? = AppStore.instance.state.bikeState.bike

/**
 * Runs the upstream work on the IO scheduler and delivers results on the Android main thread,
 * where the view callbacks touch UI.
 */
private fun <T> Observable<T>.onMain(): Observable<T> = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/**
 * Emergency contacts of the selected bike: friends who share it and are flagged as emergency
 * contact. "Self" is the signed-in user's own share of the bike.
 */
class EmergencyContactPresenter : BasePresenter2<EmergencyContactView>() {

    // Replaced by the loaded contacts, by setFriends, or by an empty list in clearContacts;
    // clearContacts reads it to know whom to unset.
    private var friends: ArrayList<InviteModel> = ArrayList()

    override fun attach(view: EmergencyContactView) {
        super.attach(view)
        val bike = selectedBike() ?: return
        disposables.add(EmergencyContactService().getEmergencyContacts(bike).onMain()
            .subscribe({ friends = ArrayList(it); this.view?.updateContactList(it) }, { this.view?.onError(it) }))
    }

    override fun detach() {
        // Cancels pending requests before the base detach runs, so their callbacks stop arriving.
        disposables.clear()
        super.detach()
    }

    /** The contacts chosen in the contact list (already saved there). */
    fun setFriends(friends: ArrayList<InviteModel>) {
        this.friends = friends
        view?.markShown()
    }

    fun selectSelf() = setSelf(true)

    fun deselectSelf() = setSelf(false)

    private fun setSelf(emergency: Boolean) {
        val bike = selectedBike() ?: return
        val userId = AppStore.instance.state.userState.user?.id
        disposables.add(InviteService().fetchAcceptedInvites(bike)
            .map { page -> page.data.firstOrNull { it.userId == userId }?.id ?: throw IllegalStateException("not-shared") }
            .flatMap { id -> EmergencyContactService().setEmergencyContactStatus2(bike.id, id, emergency) }
            .onMain()
            .subscribe({ view?.onContactSelected(it) }, { view?.onError(it) }))
    }

    /** Emergency mode goes off: no friend stays an emergency contact. */
    fun clearContacts() {
        val bike = selectedBike() ?: return
        // Invites without an id are skipped because the unset call needs one.
        val cleared = friends.filter { it.id != null }
        // The stored list is emptied when the calls are started, not when they finish.
        friends = ArrayList()
        disposables.add(Observable.fromIterable(cleared)
            .concatMap { EmergencyContactService().unsetEmergencyContact(bike.id, it.id!!) }
            .toList().toObservable().onMain()
            .subscribe({ view?.updateContactList(emptyList()) }, { view?.onError(it) }))
    }
}

/** The friends who share the selected bike, to pick emergency contacts from. */
class ContactListPresenter : BasePresenter2<ContactListView>() {

    override fun attach(view: ContactListView) {
        super.attach(view)
        val bike = selectedBike() ?: return
        disposables.add(InviteService().fetchAcceptedInvites(bike).map { it.data }.onMain()
            .subscribe({ this.view?.showContacts(it) }, { this.view?.onError(it) }))
    }

    override fun detach() {
        disposables.clear()
        super.detach()
    }

    /** Saves each changed choice, then hands all contacts, as saved, back to the screen. */
    fun updateContacts(contacts: List<ContactItem>) {
        val bike = selectedBike() ?: return
        disposables.add(Observable.fromIterable(contacts)
            .concatMap { item ->
                val invite = item.inviteModel
                // An invite whose flag already matches the choice, or which has no id, passes
                // through unchanged without a call. Example: three items with one newly ticked
                // make one status call.
                if (item.isSelected() == invite.isEmergencyContact || invite.id == null) Observable.just(invite)
                else EmergencyContactService().setEmergencyContactStatus2(bike.id, invite.id!!, item.isSelected())
            }
            .toList().toObservable().onMain()
            .subscribe({ view?.passEmergencyContacts(it) }, { view?.onError(it) }))
    }
}
