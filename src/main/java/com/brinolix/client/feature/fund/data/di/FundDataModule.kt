/*
 * Dagger module that maps the funds file API interface to its Retrofit-generated implementation,
 * so the interface can be injected.
 */
package com.brinolix.client.feature.fund.data.di

import com.brinolix.client.feature.fund.data.FundsFilesApi
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import retrofit2.Retrofit

/**
 * Provides the funds [FundsFilesApi], created from the shared Retrofit instance.
 */
@Module
@InstallIn(SingletonComponent::class)
object FundDataModule {

    /**
     * Because of the singleton scope, Retrofit builds the proxy once per component and every
     * consumer shares it.
     */
    @Provides
    @Singleton
    fun provideFundsFilesApi(retrofit: Retrofit): FundsFilesApi = retrofit.create(FundsFilesApi::class.java)
}
