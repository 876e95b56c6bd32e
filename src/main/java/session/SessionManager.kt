package session

import api.CacheSession
import api.ContentApiHolder

/** The dashboard's sessions with the activity-centre and content APIs. */
object SessionManager {
    /** Drops them (and their tokens); the next call starts new ones. */
    fun clear() {
        CacheSession.reset()
        ContentApiHolder.reset()
    }
}
