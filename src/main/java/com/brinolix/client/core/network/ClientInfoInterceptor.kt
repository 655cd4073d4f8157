/*
 * Stamps every outgoing request with the app version, so the backend can tell which client build
 * sent it.
 */
package com.brinolix.client.core.network

import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds `X-App-Version: <versionName> (<versionCode>)` ([NetworkConfig.appVersionHeader]) to each
 * request.
 */
class ClientInfoInterceptor @Inject constructor(
    private val config: NetworkConfig,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(
            chain.request().newBuilder()
                .header(HEADER_APP_VERSION, config.appVersionHeader)
                .build(),
        )

    private companion object {
        const val HEADER_APP_VERSION = "X-App-Version"
    }
}
