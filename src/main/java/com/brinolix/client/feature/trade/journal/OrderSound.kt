/*
 * Each event may carry one of these, and OrderSounds plays it.
 */
package com.brinolix.client.feature.trade.journal

/** The distinct order-flow sounds; each one maps to notes played by [SoftChime]. */
enum class OrderSound {
  FILL,
  CLOSE,
  STOPS,
  REJECT,
  FUNDS,
  NOTICE,
  ALERT,
  DISCONNECT,
  CONNECT,
}
