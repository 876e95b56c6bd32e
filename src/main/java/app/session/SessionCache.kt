package app.session

import app.auth.Credentials

/** The session values kept for the signed-in user; signing out clears them. */
object SessionCache {
    @Volatile
    private var session: SessionState? = null

    @Volatile
    private var credentials: Credentials? = null

    @JvmStatic
    fun setSession(session: SessionState?) {
        this.session = session
    }

    @JvmStatic
    fun getSession(): SessionState? = session

    @JvmStatic
    fun setCredentials(credentials: Credentials?) {
        this.credentials = credentials
    }

    @JvmStatic
    fun getCredentials(): Credentials? = credentials
}
