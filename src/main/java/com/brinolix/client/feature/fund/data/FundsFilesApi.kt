/*
 * Declares the Retrofit endpoint that posts one file as a multipart request to "files", together
 * with a "purpose" part, and decodes the reply as a FileDto.
 */
package com.brinolix.client.feature.fund.data

import com.brinolix.client.core.model.FileDto
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/** Multipart file upload. */
interface FundsFilesApi {
    @Multipart
    @POST("files")
    suspend fun upload(
        @Part file: MultipartBody.Part,
        @Part("purpose") purpose: RequestBody,
    ): FileDto
}
