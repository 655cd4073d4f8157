/*
 * Supplies app-wide storage: two preference DataStores on separate files and the Room database,
 * each created once per component, with the DAO taken from that single database.
 */
package com.brinolix.client.core.data.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile
import androidx.room.Room
import com.brinolix.client.core.data.database.TxDatabase
import com.brinolix.client.core.data.database.instrument.InstrumentDao
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DataModule {

    /**
     * Singleton scope matters because DataStore allows only one active instance per file.
     */
    @Provides
    @Singleton
    @SessionPreferences
    fun provideSessionDataStore(@ApplicationContext context: Context): DataStore<Preferences> =
        PreferenceDataStoreFactory.create(
            produceFile = { context.preferencesDataStoreFile("session") },
        )

    /**
     * A separate file keeps app settings apart from session data.
     */
    @Provides
    @Singleton
    @AppPreferences
    fun provideAppPreferencesDataStore(@ApplicationContext context: Context): DataStore<Preferences> =
        PreferenceDataStoreFactory.create(
            produceFile = { context.preferencesDataStoreFile("app_preferences") },
        )

    /**
     * A different file name would open a new, empty database instead of the existing one.
     */
    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): TxDatabase =
        Room.databaseBuilder(context, TxDatabase::class.java, "app.db").build()

    /**
     * This provider is unscoped, but every DAO comes from the singleton database.
     */
    @Provides
    fun provideInstrumentDao(database: TxDatabase): InstrumentDao = database.instrumentDao()
}
