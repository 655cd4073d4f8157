package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/** Kind of a transfer endpoint: a wallet or a trading account. */
@Serializable
enum class TransferEndpointType { WALLET, TRADING_ACCOUNT }
