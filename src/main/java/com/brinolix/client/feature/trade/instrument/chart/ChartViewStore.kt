/*
 * Keeps two chart-view settings records in a Preferences DataStore, each stored as one encoded
 * string under its own key, and offers them as flows and as transform-based edits. Reads and
 * writes both pick the key through keyOf and decode against ChartViewSettings.defaults for the
 * same variant, so one variant never reads or overwrites the other's record. Writes decode the
 * current stored string, apply the caller's transform and re-encode it inside a single edit call.
 */
package com.brinolix.client.feature.trade.instrument.chart

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * Persisted chart-view settings, each held as one encoded string DataStore key.
 *
 * Two independent records, one per chart variant: a light-theme record (`settings`) and a
 * dark/pro-theme record (`proSettings`). Each record has its own key (see [keyOf]) and decodes
 * against its own variant's defaults.
 */
@Singleton
class ChartViewStore @Inject constructor(
    @ChartViewPreferences private val dataStore: DataStore<Preferences>,
) {
    /** The light-theme chart-view record. */
    val settings: Flow<ChartViewSettings> = settings(pro = false)

    /** The dark/pro-theme chart-view record. */
    val proSettings: Flow<ChartViewSettings> = settings(pro = true)

    /** The theme-variant's record. `distinctUntilChanged` so unrelated DataStore writes don't
     *  re-emit an equal settings object. */
    fun settings(pro: Boolean): Flow<ChartViewSettings> {
        val key = keyOf(pro)
        val base = ChartViewSettings.defaults(pro)
        // The map runs on every emission of the whole Preferences object, including changes to
        // keys unrelated to this record.
        return dataStore.data
            .map { ChartViewCodec.decode(it[key], base) }
            .distinctUntilChanged()
    }

    /** Edits the light-theme record as one atomic read-modify-write. */
    suspend fun update(transform: (ChartViewSettings) -> ChartViewSettings) =
        update(pro = false, transform)

    /** Edits the dark/pro-theme record. */
    suspend fun updatePro(transform: (ChartViewSettings) -> ChartViewSettings) =
        update(pro = true, transform)

    /**
     * This is the shared edit path. Decoding inside edit means transform sees the latest stored
     * value, not one read earlier from the flow, and DataStore runs concurrent edit calls one
     * after another.
     */
    suspend fun update(pro: Boolean, transform: (ChartViewSettings) -> ChartViewSettings) {
        val key = keyOf(pro)
        val base = ChartViewSettings.defaults(pro)
        dataStore.edit {
            // Only this variant's key is rewritten, and all other keys in the store stay as they
            // were.
            it[key] = ChartViewCodec.encode(transform(ChartViewCodec.decode(it[key], base)))
        }
    }

    /**
     * settings and update both use this mapping, so a record is read from the key it was written
     * to: for example, pro = true always resolves to "chart_view_pro".
     */
    private fun keyOf(pro: Boolean): Preferences.Key<String> = if (pro) PRO_KEY else KEY

    private companion object {
        val KEY = stringPreferencesKey("chart_view")
        val PRO_KEY = stringPreferencesKey("chart_view_pro")
    }
}
