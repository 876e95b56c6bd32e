/*
 * Action carrying the user model that has been loaded.
 */
package app.action

import app.store.Action
import com.privalio.ctkit.sdk.data.User

class UserLoaded(val user: User) : Action
