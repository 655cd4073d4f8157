/*
 * Supplies the application-wide preferences store for trade settings, kept in a file named
 * trade_preferences and created from the application context.
 */
package com.brinolix.client.feature.trade.data.di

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
import com.brinolix.client.feature.trade.data.TradePreferences
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
internal object TradeDataModule {

    /**
     * Singleton so every injector shares one DataStore; opening the same file through a second
     * active instance is rejected by DataStore at runtime.
     */
    @Provides
    @Singleton
    @TradePreferences
    fun provideTradePreferences(
        @ApplicationContext context: Context,
    ): DataStore<Preferences> = PreferenceDataStoreFactory.create(
        produceFile = { context.preferencesDataStoreFile("trade_preferences") },
    )
}
