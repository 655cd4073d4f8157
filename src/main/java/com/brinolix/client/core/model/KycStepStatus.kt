package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * Estado de un paso.
 */
@Serializable
enum class KycStepStatus { TODO, PENDING, DONE, REJECTED }
