/*
 * Dagger module that supplies the trading performance service from the shared Retrofit.
 */
package com.brinolix.client.core.network.di

import com.brinolix.client.core.network.api.PerformanceApi
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import retrofit2.Retrofit

@Module
@InstallIn(SingletonComponent::class)
object PerformanceNetworkModule {

    @Provides
    @Singleton
    fun providePerformanceApi(retrofit: Retrofit): PerformanceApi = retrofit.create(PerformanceApi::class.java)
}
