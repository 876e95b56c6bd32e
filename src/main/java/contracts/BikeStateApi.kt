package contracts

import com.privalio.ctkit.sdk.data.CTBikeStateModel
import io.reactivex.Observable

/** The last reported state of a bike. */
interface BikeStateApi {
    fun fetchState(bikeId: Int): Observable<CTBikeStateModel>
}
