/*
 * Holds mutable session fields, starting with no user, zeroed counters, disabled and empty
 * strings.
 */
package app.session

import com.privalio.ctkit.sdk.data.User
import java.util.Date

class SessionState {
    var user: User? = null
    var count = 0
    var enabled = false
    var level = 0
    var date: Date? = null

    var name: String = ""
    var label: String = ""
}
