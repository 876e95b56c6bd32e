/*
 * Fetches a content item by id from the content API and returns either its raw content string or
 * that string parsed into a CTContentModel. Both public calls make the same request and differ
 * only in the mapping step.
 */
package com.privalio.ctkit.sdk.service

import api.ContentApiHolder
import com.privalio.ctkit.sdk.data.CTContentModel
import com.privalio.ctkit.sdk.data.CTContentResponseModel
import io.reactivex.Observable
import mappers.ContentMapper

class ContentService {

    fun fetchContentText(id: String): Observable<String> {
        return ContentApiHolder.service().fetchContent(id).map {
            it -> extractContent(it)
        }
    }

    fun fetchContent2(id: String): Observable<CTContentModel> {
        return ContentApiHolder.service().fetchContent(id).map {
            it -> toContentModel(it)
        }
    }

    private fun extractContent (it: CTContentResponseModel): String {
        return it.content
    }

    /**
     * A new ContentMapper is built for every response.
     */
    private fun toContentModel(responseModel: CTContentResponseModel): CTContentModel {
        return ContentMapper().parse(responseModel.content)
    }
}
