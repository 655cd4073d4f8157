/*
 * Holds the endpoints and version values the network layer uses, checks URL schemes when
 * constructed, and derives the REST base URL and version header from the constructor values.
 * Because it is a data class, copy() runs the checks again and recomputes both derived values.
 */
package com.brinolix.client.core.network

/**
 * Centralizes every host/URL the app talks to, so the API origin is swapped in one place
 * rather than scattered as literals.
 *
 * @property apiOrigin The REST/origin this client calls. Note the trailing slash rule below.
 * @property webSocketUrl Full websocket URL (`ws://host:port/path`).
 * @property appVersionName Version name, part of [appVersionHeader].
 * @property appVersionCode Version code, part of [appVersionHeader].
 * @property enableHttpLogging Whether HTTP traffic is logged.
 */
data class NetworkConfig(
    val apiOrigin: String,
    val webSocketUrl: String,
    val appVersionName: String,
    val appVersionCode: Int,
    val enableHttpLogging: Boolean,
) {
    /**
     * Construction throws IllegalArgumentException on a bad scheme, so no instance with an invalid
     * URL can exist.
     */
    init {
        require(apiOrigin.startsWith("http://") || apiOrigin.startsWith("https://")) {
            "apiOrigin must start with http:// or https://"
        }
        require(webSocketUrl.startsWith("ws://") || webSocketUrl.startsWith("wss://")) {
            "webSocketUrl must start with ws:// or wss://"
        }
    }

    /**
     * The base every REST call resolves against: the origin without trailing slashes, followed by
     * `/api/v1/` so the result always ends in a slash.
     */
    val restBaseUrl: String = apiOrigin.trimEnd('/') + "/api/v1/"

    /** `<versionName> (<versionCode>)`. */
    val appVersionHeader: String = "$appVersionName ($appVersionCode)"
}
