/*
 * Persists the user's display and security settings as key/value entries in a Preferences
 * DataStore and exposes them as flows. Each read flow maps every DataStore snapshot to a typed
 * value, fills in a default for a missing key, and drops consecutive equal values. Enum settings
 * are stored by their constant name and decoded by a private helper that falls back to a default.
 * Each setter is a suspend edit of a single key, which then re-emits on the read flows.
 */
package com.brinolix.client.core.data.preferences

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey

import com.brinolix.client.core.data.di.AppPreferences
import com.brinolix.client.core.model.ChartColorScheme
import com.brinolix.client.core.model.ThemeMode

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * The user's display + security preferences, persisted in Preferences DataStore.
 */
@Singleton
class AppPreferencesStore @Inject constructor(
    @AppPreferences private val dataStore: DataStore<Preferences>,
) {
    /**
     * An edit to any key makes dataStore.data emit, so distinctUntilChanged hides snapshots where
     * these four values are unchanged. Missing keys give DARK, GREEN_RED and both toggles off.
     */
    val appearance: Flow<AppearancePreferences> = dataStore.data
        .map { p ->
            AppearancePreferences(
                themeMode = p[THEME_MODE].toEnumOr(ThemeMode.DARK),
                chartColorScheme = p[CHART_COLORS].toEnumOr(ChartColorScheme.GREEN_RED),
                pureBlack = p[PURE_BLACK] ?: false,
                keepScreenOn = p[KEEP_SCREEN_ON] ?: false,
            )
        }
        .distinctUntilChanged()

    val lockWhenHidden: Flow<Boolean> = dataStore.data
        .map { it[LOCK_WHEN_HIDDEN] ?: false }
        .distinctUntilChanged()

    val vibration: Flow<VibrationMode> = dataStore.data
        .map { it[VIBRATION].toEnumOr(VibrationMode.DEFAULT) }
        .distinctUntilChanged()

    suspend fun setThemeMode(mode: ThemeMode) {
        // Only the constant's name is saved, so renaming a constant makes saved values decode to
        // the default.
        dataStore.edit { it[THEME_MODE] = mode.name }
    }

    suspend fun setChartColorScheme(scheme: ChartColorScheme) {
        dataStore.edit { it[CHART_COLORS] = scheme.name }
    }

    suspend fun setPureBlack(on: Boolean) {
        dataStore.edit { it[PURE_BLACK] = on }
    }

    suspend fun setKeepScreenOn(on: Boolean) {
        dataStore.edit { it[KEEP_SCREEN_ON] = on }
    }

    suspend fun setLockWhenHidden(on: Boolean) {
        dataStore.edit { it[LOCK_WHEN_HIDDEN] = on }
    }

    suspend fun setVibration(mode: VibrationMode) {
        dataStore.edit { it[VIBRATION] = mode.name }
    }

    /** Maps a persisted enum `name` back to [T], falling back to [default] when absent or unknown. */
    private inline fun <reified T : Enum<T>> String?.toEnumOr(default: T): T {
        val name = this ?: return default
        // Scans the constants instead of calling valueOf, so a stored name that no constant
        // matches returns default instead of throwing.
        return enumValues<T>().firstOrNull { it.name == name } ?: default
    }

    private companion object {
        /**
         * These strings are the stored identifiers, and changing one abandons the values saved
         * under the old string.
         */
        val THEME_MODE = stringPreferencesKey("theme_mode")
        val CHART_COLORS = stringPreferencesKey("chart_color_scheme")
        val PURE_BLACK = booleanPreferencesKey("pure_black")
        val KEEP_SCREEN_ON = booleanPreferencesKey("keep_screen_on")
        val LOCK_WHEN_HIDDEN = booleanPreferencesKey("lock_when_hidden")
        val VIBRATION = stringPreferencesKey("vibration")
    }
}
