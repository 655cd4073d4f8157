/*
 * Supplies two application-wide Preferences DataStore instances built from the application
 * context, one stored in the file named onboarding and one in device_security.
 */
package com.brinolix.client.feature.auth.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AuthModule {

    /**
     * Kept as a singleton because DataStore allows only one active instance per file, and a second
     * instance over the same file fails when it is read or written.
     */
    @Provides
    @Singleton
    @OnboardingPreferences
    fun provideOnboardingDataStore(
        @ApplicationContext context: Context,
    ): DataStore<Preferences> = PreferenceDataStoreFactory.create(
        produceFile = { context.preferencesDataStoreFile("onboarding") },
    )

    @Provides
    @Singleton
    @DeviceSecurityPreferences
    fun provideDeviceSecurityDataStore(
        @ApplicationContext context: Context,
    ): DataStore<Preferences> = PreferenceDataStoreFactory.create(
        produceFile = { context.preferencesDataStoreFile("device_security") },
    )
}
