package checkers

import com.privalio.ctkit.sdk.data.SystemStatus
import io.reactivex.Observable

/** The service's status page: its indicator is "none" while all systems work. */
interface SystemStatusApi {
    fun getStatus(): Observable<SystemStatus>
}
