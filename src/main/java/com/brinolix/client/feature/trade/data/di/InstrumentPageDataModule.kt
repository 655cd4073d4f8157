/*
 * Registers the instrument-page data layer in the application-wide graph: anything injecting
 * InsightsSource receives InsightsRepository, and the chart-view preferences store is built once
 * from the application context.
 */
package com.brinolix.client.feature.trade.data.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile
import com.brinolix.client.feature.trade.data.InsightsRepository
import com.brinolix.client.feature.trade.data.InsightsSource
import com.brinolix.client.feature.trade.instrument.chart.ChartViewPreferences
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
internal abstract class InstrumentPageDataModule {

    @Binds
    abstract fun bindInsightsSource(repository: InsightsRepository): InsightsSource

    companion object {
        /**
         * Kept a singleton because DataStore allows only one active instance per file; the file
         * name is resolved lazily, on first access.
         */
        @Provides
        @Singleton
        @ChartViewPreferences
        fun provideChartViewPreferences(
            @ApplicationContext context: Context,
        ): DataStore<Preferences> = PreferenceDataStoreFactory.create(
            produceFile = { context.preferencesDataStoreFile("chart_view") },
        )
    }
}
