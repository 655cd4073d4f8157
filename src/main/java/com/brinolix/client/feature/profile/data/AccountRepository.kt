/*
 * Wraps the account-related endpoints in apiCall so each returns an ApiResult. Legal-document
 * reads pass straight through. Accepting a document, requesting closure and cancelling closure
 * refresh the profile through ProfileRepository, and only after a Success, so a failed call leaves
 * it untouched.
 */
package com.brinolix.client.feature.profile.data

import com.brinolix.client.core.model.AccountClosureDto
import com.brinolix.client.core.model.CloseAccountRequest
import com.brinolix.client.core.model.ErrorCode
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.core.network.apiCall
import com.brinolix.client.core.network.api.MeApi
import com.brinolix.client.core.network.api.MetaApi
import com.brinolix.client.feature.auth.data.errorCode
import java.util.Locale

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.serialization.json.Json

@Singleton
class AccountRepository @Inject constructor(
    private val meApi: MeApi,
    private val metaApi: MetaApi,
    private val profileRepository: ProfileRepository,
    private val json: Json,
) {
    suspend fun legalDocuments() = apiCall(json) { metaApi.legalDocuments(Locale.getDefault().language) }
    suspend fun legalDocument(slug: String) = apiCall(json) { metaApi.legalDocument(slug, Locale.getDefault().language) }
    suspend fun acceptLegalDocument(id: String) = apiCall(json) {
        meApi.acceptLegalDocument(id)
        // Unit drops the endpoint's return value, so callers receive ApiResult<Unit>.
        Unit
    }.also { if (it is ApiResult.Success) profileRepository.refreshMe() }

    /**
     * Hesap kapatma kaydını getirir. Sunucu 404 (NOT_FOUND) döndürürse
     * "kayıt yok" olarak yorumlanır ve null ile başarılı sonuç verilir.
     */
    suspend fun closure(): ApiResult<AccountClosureDto?> = when (
        val result = apiCall(json) { meApi.closure() }
    ) {
        is ApiResult.Success -> result
        is ApiResult.Failure -> if (result.errorCode == ErrorCode.NOT_FOUND) {
            ApiResult.Success(null)
        } else {
            // Every other error code is returned unchanged, so callers can tell a real failure
            // from an absent record.
            result
        }
    }

    /**
     * Unlike the other two mutating calls, this keeps the response value, so the result carries
     * whatever requestClosure returns.
     */
    suspend fun requestClosure(request: CloseAccountRequest) = apiCall(json) {
        meApi.requestClosure(request)
    }.also { if (it is ApiResult.Success) profileRepository.refreshMe() }

    suspend fun cancelClosure() = apiCall(json) {
        meApi.cancelClosure()
        Unit
    }.also { if (it is ApiResult.Success) profileRepository.refreshMe() }
}
