package contract

import com.privalio.ctkit.sdk.data.Location
import io.reactivex.Observable
import java.util.Date

/** The positions a bike reported in a period. */
interface LocationContract {
    fun fetchLocations(bikeId: Int, from: Date, till: Date): Observable<List<Location>>
}
