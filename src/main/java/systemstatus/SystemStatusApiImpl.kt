package systemstatus

import api.ApiProvider
import checkers.SystemStatusApi
import com.privalio.ctkit.sdk.data.SystemStatus
import io.reactivex.Observable

/** Reads the status page from the backend. */
class SystemStatusApiImpl : SystemStatusApi {
    override fun getStatus(): Observable<SystemStatus> = ApiProvider.ctRestCalls.fetchSystemStatus()
}
