/*
 * WebSocket close codes: the standard 1000 and 1001, plus application-defined values in the
 * 4000–4999 range.
 */
package com.brinolix.client.core.model.ws

object WsCloseCode {
    const val NORMAL = 1000
    const val GOING_AWAY = 1001
    const val BAD_FRAME = 4000
    const val AUTH_FAILED = 4001
    const val SESSION_REVOKED = 4003
    const val RATE_LIMITED = 4008
    const val SERVER_RESTART = 4012
}
