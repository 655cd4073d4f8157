/*
 * Declares the Retrofit calls to the file store: a multipart upload that sends the file with a
 * "purpose" text part and returns its record, and a download of a file's bytes by id.
 */
package com.brinolix.client.feature.profile.data

import com.brinolix.client.core.model.FileDto
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Streaming

/** The file store: multipart uploads and streamed downloads by file id. */
interface FilesApi {
    @Multipart
    @POST("files")
    suspend fun upload(@Part file: MultipartBody.Part, @Part("purpose") purpose: RequestBody): FileDto

    @Streaming
    @GET("files/{id}/content")
    suspend fun content(@Path("id") id: String): ResponseBody
}
