/*
 * Keeps one boolean flag in its own preferences DataStore and exposes it as a flow. A missing key
 * reads as false, and the only write sets the flag to true, so once it is recorded it stays set.
 */
package com.brinolix.client.core.push

import android.content.Context
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStoreFile
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/*
 * Флаг «системный диалог POST_NOTIFICATIONS уже показывали», переживает перезапуск
 * приложения. Хранится в отдельном DataStore-файле "push_preferences".
 */
@Singleton
class PushPreferences @Inject constructor(
    @ApplicationContext context: Context,
) {
    /**
     * Creating the store in this singleton matters, because DataStore allows only one active
     * instance per file within a process.
     */
    private val store = PreferenceDataStoreFactory.create(
        produceFile = { context.preferencesDataStoreFile("push_preferences") },
    )

    /**
     * The `== true` check turns an absent key into false, so a fresh install reads as not yet
     * asked.
     */
    val permissionAsked: Flow<Boolean> =
        store.data.map { preferences -> preferences[PERMISSION_ASKED] == true }

    suspend fun setPermissionAsked() {
        // This always writes true, and nothing in this class clears the flag.
        store.edit { it[PERMISSION_ASKED] = true }
    }

    companion object {
        val PERMISSION_ASKED = booleanPreferencesKey("notification_permission_asked")
    }
}
