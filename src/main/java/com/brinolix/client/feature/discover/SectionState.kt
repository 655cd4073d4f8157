/*
 * A three-way load state that each section wraps its data in, with failures typed as
 * DiscoverError.
 */
package com.brinolix.client.feature.discover

import com.brinolix.client.feature.discover.data.DiscoverError

/** Per-section load state. */
sealed interface SectionState<out T> {
    data object Loading : SectionState<Nothing>
    data class Loaded<T>(val data: T) : SectionState<T>
    data class Failed(val error: DiscoverError) : SectionState<Nothing>
}
