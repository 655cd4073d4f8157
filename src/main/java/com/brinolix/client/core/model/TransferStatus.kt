package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/** Outcome of a transfer: `COMPLETED` or `FAILED`. */
@Serializable
enum class TransferStatus { COMPLETED, FAILED }
