/*
 * Declares read-only GET calls for service health, boot configuration, legal documents and
 * countries as a Retrofit interface; each suspend method returns its decoded DTO or throws on
 * failure.
 */
package com.brinolix.client.core.network.api

import com.brinolix.client.core.model.AppConfigDto
import com.brinolix.client.core.model.CountryDto
import com.brinolix.client.core.model.HealthDto
import com.brinolix.client.core.model.LegalDocumentDto
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/** Meta endpoints — health, boot config, countries and legal documents. */
interface MetaApi {
    @GET("health") suspend fun health(): HealthDto

    @GET("meta/config") suspend fun config(): AppConfigDto

    /**
     * locale is left out of the query when null; the same rule holds for legalDocument below.
     */
    @GET("meta/legal-documents") suspend fun legalDocuments(
        @Query("locale") locale: String? = null,
    ): List<LegalDocumentDto>

    /** Fetches a single legal document by its slug. */
    @GET("meta/legal-documents/{slug}") suspend fun legalDocument(
        @Path("slug") slug: String,
        @Query("locale") locale: String? = null,
    ): LegalDocumentDto

    /** Country reference list. */
    @GET("meta/countries") suspend fun countries(): List<CountryDto>
}
