/*
 * Stores whether the welcome tour is done and reads it back through DataStore. Writes go through
 * setTourCompleted and reach collectors of tourCompleted, because both use the same boolean key.
 */
package com.brinolix.client.feature.auth.data

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import com.brinolix.client.feature.auth.di.OnboardingPreferences
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * Persists whether the welcome tour has been completed.
 */
@Singleton
class OnboardingStore @Inject constructor(
    @OnboardingPreferences private val dataStore: DataStore<Preferences>,
) {
    /**
     * A missing key reads as false. distinctUntilChanged drops repeats when other preferences in
     * the shared store change.
     */
    val tourCompleted: Flow<Boolean> = dataStore.data.map { it[TOUR_COMPLETED] == true }.distinctUntilChanged()

    suspend fun setTourCompleted(completed: Boolean) {
        // Writing false stores an explicit false, which reads the same as an absent key.
        dataStore.edit { it[TOUR_COMPLETED] = completed }
    }

    private companion object {
        val TOUR_COMPLETED: Preferences.Key<Boolean> = booleanPreferencesKey("tour_completed")
    }
}
