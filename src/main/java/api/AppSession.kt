/*
 * Lets callers reach the ApiProvider session without knowing ApiProvider directly.
 */
package api

import app.network.RestController
import com.privalio.ctkit.networking.oauth.IdsRestCalls
import com.privalio.ctkit.sdk.calls.CntRestCalls

/** The running session, as the auth classes reach it. */
object AppSession {
    val instance: AppSession
        get() = this

    /**
     * Returns null instead of throwing when no backend address is set.
     */
    fun getSessionOrNull(): Session? = ApiProvider.sessionOrNull()

    fun isSessionActive(): Boolean = ApiProvider.hasSession()

    /**
     * This creates the session if none exists, so it can throw IllegalStateException when no
     * backend address is set.
     */
    fun getCurrentRestController(): RestController = ApiProvider.getSession().getRestController()

    fun getSessionApi(): CntRestCalls = ApiProvider.getApi()

    fun getIdsCalls(): IdsRestCalls = getCurrentRestController().createService(IdsRestCalls::class.java)
}
