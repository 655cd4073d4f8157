/*
 * Turns the image references found in backend payloads into loadable URLs: a server-relative path
 * is resolved against the API origin, anything else (an absolute URL, a content or file URI) is
 * left as it is.
 */
package com.brinolix.client.core.network

import javax.inject.Inject

/**
 * Resolves media paths such as `/api/v1/files/{id}/public` against [NetworkConfig.apiOrigin].
 */
class MediaUrlMapper @Inject constructor(
    private val config: NetworkConfig,
) {
    /** `"/x.png"` becomes `"<apiOrigin>/x.png"`; other strings, `"//host/x"` included, are kept. */
    fun map(data: String): String =
        if (data.startsWith("/") && !data.startsWith("//")) config.apiOrigin.trimEnd('/') + data else data
}
