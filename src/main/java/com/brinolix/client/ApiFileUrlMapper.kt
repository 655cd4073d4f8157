/*
 * Rewrites image request strings through a MediaUrlMapper fetched anew on every call, so a
 * replaced mapper applies to later requests.
 */
package com.brinolix.client

import coil3.map.Mapper
import coil3.request.Options
import com.brinolix.client.core.network.MediaUrlMapper

/** Maps image request strings through the current [MediaUrlMapper]. */
internal class ApiFileUrlMapper(
    private val mapper: () -> MediaUrlMapper,
) : Mapper<String, String> {
    override fun map(data: String, options: Options): String =
        mapper().map(data)
}
