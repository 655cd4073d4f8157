package com.brinolix.client.feature.trade.journal

/** A single occurrence inside the trading app. Immutable once created. */
data class JournalEvent(
  val level: JournalLevel,
  val message: String,
  val source: JournalSource = JournalSource.TRADE,
  val sound: OrderSound? = null,
  val dedupeKey: String? = null,
)
