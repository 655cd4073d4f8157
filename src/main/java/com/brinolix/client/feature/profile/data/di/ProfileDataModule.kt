/*
 * Dagger module that creates the FilesApi from the injected Retrofit instance, reused as one
 * singleton.
 */
package com.brinolix.client.feature.profile.data.di

import com.brinolix.client.feature.profile.data.FilesApi
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import retrofit2.Retrofit

/**
 * Provides the [FilesApi].
 */
@Module
@InstallIn(SingletonComponent::class)
object ProfileDataModule {

    /**
     * Retrofit builds the implementation from the interface's annotations.
     */
    @Provides
    @Singleton
    fun provideFilesApi(retrofit: Retrofit): FilesApi =
        retrofit.create(FilesApi::class.java)
}
