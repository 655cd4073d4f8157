/*
 * Persists launcher state in one Preferences DataStore file: a JSON-encoded snapshot under one
 * key, plus an active account id and a comma-joined symbol list. Each read property maps the
 * shared dataStore.data stream to its own key and drops repeated values, so writes to another key
 * do not re-emit. All writes go through edit, so they reach every collector. An unreadable
 * snapshot reads as an empty one rather than failing.
 */
package com.brinolix.client.feature.widgets.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

/**
 * DataStore-backed persistence for the launcher surfaces. Holds the
 * serialised [LauncherSnapshot] in a single Preferences key plus a couple
 * of standalone preferences (active account, recent symbols).
 */
@Singleton
class LauncherStore @Inject constructor(
    @ApplicationContext context: Context,
) {
    /**
     * DataStore allows only one active instance per file in a process, and the singleton scope
     * keeps this the only one.
     */
    private val dataStore: DataStore<Preferences> = PreferenceDataStoreFactory.create(
        produceFile = { context.preferencesDataStoreFile("launcher_surfaces") },
    )

    /**
     * Ignoring unknown keys lets a stored blob with fields the current LauncherSnapshot lacks
     * still decode, instead of falling back to an empty snapshot.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Decodes [LauncherSnapshot] from the persisted JSON blob. Falls back to
     * an empty [LauncherSnapshot] when nothing is stored or the blob can't
     * be decoded.
     */
    val snapshot: Flow<LauncherSnapshot> = dataStore.data
        .map { prefs ->
            prefs[SNAPSHOT]?.let { decode(it) } ?: LauncherSnapshot()
        }
        .distinctUntilChanged()

    /** The currently-active account id, or `null` when none is set. */
    val activeAccountId: Flow<String?> = dataStore.data
        .map { it[ACTIVE_ACCOUNT] }
        .distinctUntilChanged()

    /** Recently-traded symbols, stored as a comma-separated list. */
    val recentSymbols: Flow<List<String>> = dataStore.data
        .map { it[RECENT_SYMBOLS]?.split(',')?.filter(String::isNotBlank) ?: emptyList() }
        .distinctUntilChanged()

    /** Persists [value] as the launcher snapshot JSON. */
    suspend fun saveSnapshot(value: LauncherSnapshot) {
        dataStore.edit { prefs ->
            prefs[SNAPSHOT] = json.encodeToString(LauncherSnapshot.serializer(), value)
        }
    }

    suspend fun setActiveAccountId(id: String?) {
        // A null id removes the key, so activeAccountId then emits null.
        dataStore.edit { prefs ->
            if (id == null) prefs.remove(ACTIVE_ACCOUNT) else prefs[ACTIVE_ACCOUNT] = id
        }
    }

    suspend fun setRecentSymbols(symbols: List<String>) {
        // On read, the string is split on commas and blank parts are dropped. So ["AAPL", "",
        // "MSFT"] comes back as ["AAPL", "MSFT"], and an empty list stores "" and reads back as
        // empty.
        dataStore.edit { prefs ->
            prefs[RECENT_SYMBOLS] = symbols.joinToString(",")
        }
    }

    /** Convenience for callers that haven't subscribed yet. */
    suspend fun currentSnapshot(): LauncherSnapshot = snapshot.first()

    /**
     * Returning null makes snapshot substitute a default LauncherSnapshot. Only these two
     * exception types are absorbed.
     */
    private fun decode(text: String): LauncherSnapshot? = try {
        json.decodeFromString(LauncherSnapshot.serializer(), text)
    } catch (_: SerializationException) {
        null
    } catch (_: IllegalArgumentException) {
        null
    }

    /**
     * These key names are the on-disk identifiers, so renaming one leaves the previously stored
     * value unread.
     */
    private companion object {
        val SNAPSHOT = stringPreferencesKey("snapshot")
        val ACTIVE_ACCOUNT = stringPreferencesKey("active_account_id")
        val RECENT_SYMBOLS = stringPreferencesKey("recent_symbols")
    }
}
