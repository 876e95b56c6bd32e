/*
 * Uploads raw bytes as a single multipart form part named "file" and emits the first file record
 * the API returns.
 */
package com.privalio.ctkit.sdk.service

import api.ApiProvider
import com.privalio.ctkit.sdk.data.UploadedFile
import io.reactivex.Observable
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class FileUploadService {

    fun uploadFile(bytes: ByteArray, name: String): Observable<UploadedFile> {
        // The bytes are always labelled image/png, whatever their content.
        val requestBody = RequestBody.create("image/png".toMediaType(), bytes)
        val multiPartFile = MultipartBody.Part.createFormData("file", name, requestBody)
        return ApiProvider.api().uploadContent(multiPartFile).map {
            it -> firstUploadedFile(it)
        }
    }

    /**
     * An empty reply list throws IndexOutOfBoundsException here, which Rx delivers as an error.
     */
    private fun firstUploadedFile(it: List<UploadedFile>) = it[0]

}
