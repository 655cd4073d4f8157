/*
 * The network layer's view of the stored session tokens: read, save, rotate and clear. The
 * interceptor, the refresher and the realtime client go through it; the data layer implements it.
 */
package com.brinolix.client.core.network.auth

import com.brinolix.client.core.model.AuthTokensDto

/**
 * Holds the signed-in token pair.
 */
interface TokenStore {

    /** The stored tokens, or null when signed out. */
    suspend fun current(): AuthTokensDto?

    /** Stores [tokens] as the session, replacing any other. */
    suspend fun save(tokens: AuthTokensDto)

    /**
     * Stores [rotated] only if the session still holds [expectedRefreshToken]; returns whether it
     * did. A false result means another writer rotated or cleared the session first.
     */
    suspend fun replace(expectedRefreshToken: String, rotated: AuthTokensDto): Boolean

    /** Forgets the session. */
    suspend fun clear()
}
