/*
 * Two origins an event can carry; an event defaults to TRADE.
 */
package com.brinolix.client.feature.trade.journal

/** Which side of the platform an event came from. */
enum class JournalSource {
  TRADE,
  NETWORK,
}
