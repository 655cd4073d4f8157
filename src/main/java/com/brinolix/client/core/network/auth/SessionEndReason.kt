/*
 * Why the transport ended a session; TokenRefresher only emits EXPIRED.
 */
package com.brinolix.client.core.network.auth

enum class SessionEndReason {
    EXPIRED,
    REVOKED,
}
