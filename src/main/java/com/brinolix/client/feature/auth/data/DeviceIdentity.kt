/*
 * Supplies a per-install id kept in Preferences DataStore and a display name built from
 * Build.MANUFACTURER and Build.MODEL. id() reads first and writes a random UUID only when none is
 * stored. The name is computed once, when the instance is created.
 */
package com.brinolix.client.feature.auth.data

import android.os.Build
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.brinolix.client.feature.auth.di.DeviceSecurityPreferences
import java.util.Locale
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

/**
 * A stable per-install UUID + a human-readable device name.
 */
@Singleton
class DeviceIdentity @Inject constructor(
    @DeviceSecurityPreferences private val dataStore: DataStore<Preferences>,
) {
    /** Stable device id, created once and then reused. */
    suspend fun id(): String {
        // Fast path: a stored id is returned without opening a write transaction.
        dataStore.data.first()[DEVICE_ID]?.let { return it }
        // Holds whatever the edit block settled on, either the existing id or the new one.
        var created = ""
        // Re-check inside the edit so a concurrent caller's id is kept rather than overwritten.
        dataStore.edit { prefs ->
            created = prefs[DEVICE_ID] ?: UUID.randomUUID().toString().also { prefs[DEVICE_ID] = it }
        }
        return created
    }

    /** A readable name like "Samsung Galaxy S23". */
    val name: String = buildString {
        val manufacturer = Build.MANUFACTURER.orEmpty().trim()
        val model = Build.MODEL.orEmpty().trim()
        // If the model already starts with the manufacturer, don't repeat it.
        val full = if (model.startsWith(manufacturer, ignoreCase = true)) model
        else "$manufacturer $model"
        // Example: "samsung" and "SM-S911B" give "Samsung SM-S911B". An empty manufacturer matches
        // startsWith, so the model stands alone. If both are blank, the result falls back to
        // "Android".
        append(full.trim().replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.ROOT) else it.toString() })
    }.ifEmpty { "Android" }

    private companion object {
        val DEVICE_ID: Preferences.Key<String> = stringPreferencesKey("device_id")
    }
}
