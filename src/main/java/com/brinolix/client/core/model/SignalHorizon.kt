/*
 * Serializable enum of the three horizons a signal can have, encoded by constant name.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class SignalHorizon { INTRADAY, SHORT_TERM, MEDIUM_TERM }
