/*
 * Three severities; the view model treats a null level as showing every level.
 */
package com.brinolix.client.feature.trade.journal

/** How serious an event is. Used to filter the journal view. */
enum class JournalLevel {
  INFO,
  WARNING,
  ERROR,
}
