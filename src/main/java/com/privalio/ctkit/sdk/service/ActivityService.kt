/*
 * Wraps the CacheSession API client for dismissing an activity and fetching activities page by
 * page.
 */
package com.privalio.ctkit.sdk.service

import com.privalio.ctkit.sdk.data.CTActivityModel
import com.privalio.ctkit.sdk.data.pagination.Envelope
import io.reactivex.Completable
import io.reactivex.Observable
import api.CacheSession

class ActivityService {

    fun dismissActivity2(id: String): Completable {
        return CacheSession.api().dismissActivity(id)
    }

    fun fetchActivitiesPage(page: Int, pageSize: Int) : Observable<Envelope<List<CTActivityModel>>> {
        // Pages count from one: page 3 with pageSize 20 gives offset 40.
        val offset = (page - 1) * pageSize
        return CacheSession.api().fetchAllActivitiesPaginated(offset, pageSize)
    }
}
