package app.action

import app.store.Action
import com.privalio.ctkit.sdk.data.InviteModel
import com.privalio.ctkit.sdk.data.NotificationSettings

/** Dismissing an activity failed. */
class ActivityFilterAction(val error: Throwable) : Action

class RefreshErrorAction(val error: Throwable) : Action

/** Revoking an invite failed. */
class ConnectionAction(val error: Throwable) : Action

class DeleteErrorAction(val error: Throwable) : Action

class SyncErrorAction(val error: Throwable) : Action

/** An invite was revoked. */
class InviteLoadedAction(invite: InviteModel) : InviteLoaded(invite)

/** The open invites (pending requests). */
class InvitesLoadedAction(invites: List<InviteModel>) : InvitesLoaded(invites)

/** The accepted invites. */
class InvitesRefreshedAction(invites: List<InviteModel>) : InvitesRefreshed(invites)

/** The saved notification settings. */
class ListLoadedAltAction(val settings: NotificationSettings) : Action

class ListErrorAltAction(val error: Throwable) : Action

class PreferenceLoadedAction(val settings: NotificationSettings) : Action

class PreferenceErrorAction(val error: Throwable) : Action

class DrivingReportsLoading : Action

class DrivingReportsFailed(val error: Throwable) : Action
