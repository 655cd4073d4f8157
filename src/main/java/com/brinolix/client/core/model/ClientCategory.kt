package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

// ===== Compliance Enums =====

@Serializable enum class ClientCategory { RETAIL, PROFESSIONAL }
