/*
 * Dagger module for the network stack: the shared Json, the OkHttp clients (a base client with DNS, client info and logging, the
 * authenticated default built on it, one for token refresh and one for the realtime socket), the
 * Retrofit instance on the REST base URL and one service per API interface. Everything is built
 * once per application.
 */
package com.brinolix.client.core.network.di

import com.brinolix.client.core.model.ws.WsPolicy
import com.brinolix.client.core.network.ClientInfoInterceptor
import com.brinolix.client.core.network.NetworkConfig
import com.brinolix.client.core.network.ResilientDns
import com.brinolix.client.core.network.api.AuthApi
import com.brinolix.client.core.network.api.ContentApi
import com.brinolix.client.core.network.api.FundsApi
import com.brinolix.client.core.network.api.KycApi
import com.brinolix.client.core.network.api.MarketApi
import com.brinolix.client.core.network.api.MeApi
import com.brinolix.client.core.network.api.MetaApi
import com.brinolix.client.core.network.api.NotificationsApi
import com.brinolix.client.core.network.api.PriceAlertsApi
import com.brinolix.client.core.network.api.RefreshApi
import com.brinolix.client.core.network.api.SupportApi
import com.brinolix.client.core.network.api.TradingAccountsApi
import com.brinolix.client.core.network.api.TradingApi
import com.brinolix.client.core.network.auth.AuthInterceptor
import com.brinolix.client.core.network.auth.TokenAuthenticator
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.serialization.json.Json
import okhttp3.Dns
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    /** Long-lived scope for app-wide work that outlives any screen. */
    @Provides
    @Singleton
    fun provideApplicationScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * The Json every request and response goes through. Unknown keys are skipped; defaults are
     * not encoded, so `Patch.Keep` fields stay out of request bodies. Sealed types such as
     * LoginResponse are told apart by the "type" key.
     */
    @Provides
    @Singleton
    fun provideJson(): Json = Json { ignoreUnknownKeys = true }

    /** DNS over HTTPS merged with the system resolver; IP-literal hosts never reach it. */
    @Provides
    @Singleton
    fun provideDns(json: Json): Dns = ResilientDns(OkHttpClient(), json)

    @Provides
    @Singleton
    @BaseHttpClient
    fun provideBaseOkHttpClient(
        config: NetworkConfig,
        clientInfo: ClientInfoInterceptor,
        dns: Dns,
    ): OkHttpClient =
        OkHttpClient.Builder()
            .dns(dns)
            .addInterceptor(clientInfo)
            .apply {
                // BASIC logs request lines and status codes only, never headers or bodies that
                // carry tokens.
                if (config.enableHttpLogging) {
                    addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
                }
            }
            .build()

    /**
     * The app's default client: the base client plus the bearer token on each request and one
     * refresh-and-retry on a 401.
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(
        @BaseHttpClient base: OkHttpClient,
        authInterceptor: AuthInterceptor,
        authenticator: TokenAuthenticator,
    ): OkHttpClient =
        base.newBuilder()
            .addInterceptor(authInterceptor)
            .authenticator(authenticator)
            .build()

    /** No bearer and no authenticator, so a 401 from the refresh call ends the session. */
    @Provides
    @Singleton
    @RefreshHttpClient
    fun provideRefreshOkHttpClient(@BaseHttpClient base: OkHttpClient): OkHttpClient = base

    /** Authentication is in-band on the socket; pings keep idle connections alive. */
    @Provides
    @Singleton
    @WebSocketHttpClient
    fun provideWebSocketOkHttpClient(@BaseHttpClient base: OkHttpClient): OkHttpClient =
        base.newBuilder()
            .pingInterval(WsPolicy.HEARTBEAT_MS, TimeUnit.MILLISECONDS)
            .build()

    @Provides
    @Singleton
    fun provideRetrofit(config: NetworkConfig, json: Json, client: OkHttpClient): Retrofit =
        Retrofit.Builder()
            .baseUrl(config.restBaseUrl)
            .client(client)
            .addConverterFactory(json.asConverterFactory(JSON_MEDIA_TYPE.toMediaType()))
            .build()

    /** A Retrofit of its own on the refresh client, so refreshing never re-enters the authenticator. */
    @Provides
    @Singleton
    fun provideRefreshApi(
        config: NetworkConfig,
        json: Json,
        @RefreshHttpClient client: OkHttpClient,
    ): RefreshApi =
        Retrofit.Builder()
            .baseUrl(config.restBaseUrl)
            .client(client)
            .addConverterFactory(json.asConverterFactory(JSON_MEDIA_TYPE.toMediaType()))
            .build()
            .create(RefreshApi::class.java)

    @Provides
    @Singleton
    fun provideAuthApi(retrofit: Retrofit): AuthApi = retrofit.create(AuthApi::class.java)

    @Provides
    @Singleton
    fun provideContentApi(retrofit: Retrofit): ContentApi = retrofit.create(ContentApi::class.java)

    @Provides
    @Singleton
    fun provideFundsApi(retrofit: Retrofit): FundsApi = retrofit.create(FundsApi::class.java)

    @Provides
    @Singleton
    fun provideKycApi(retrofit: Retrofit): KycApi = retrofit.create(KycApi::class.java)

    @Provides
    @Singleton
    fun provideMarketApi(retrofit: Retrofit): MarketApi = retrofit.create(MarketApi::class.java)

    @Provides
    @Singleton
    fun provideMeApi(retrofit: Retrofit): MeApi = retrofit.create(MeApi::class.java)

    @Provides
    @Singleton
    fun provideMetaApi(retrofit: Retrofit): MetaApi = retrofit.create(MetaApi::class.java)

    @Provides
    @Singleton
    fun provideNotificationsApi(retrofit: Retrofit): NotificationsApi =
        retrofit.create(NotificationsApi::class.java)

    @Provides
    @Singleton
    fun providePriceAlertsApi(retrofit: Retrofit): PriceAlertsApi = retrofit.create(PriceAlertsApi::class.java)

    @Provides
    @Singleton
    fun provideSupportApi(retrofit: Retrofit): SupportApi = retrofit.create(SupportApi::class.java)

    @Provides
    @Singleton
    fun provideTradingAccountsApi(retrofit: Retrofit): TradingAccountsApi =
        retrofit.create(TradingAccountsApi::class.java)

    @Provides
    @Singleton
    fun provideTradingApi(retrofit: Retrofit): TradingApi = retrofit.create(TradingApi::class.java)

    private const val JSON_MEDIA_TYPE = "application/json"
}
