/*
 * Lists the ticket's load states: loading, ready, or load failed.
 */
package com.brinolix.client.feature.trade.order

enum class TicketPhase {
    LOADING,
    READY,
    LOAD_FAILED
}
