/*
 * Serializable choice among four chart color schemes, named after their colors.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable enum class ChartColorScheme { GREEN_RED, RED_GREEN, BLUE_ORANGE, MONOCHROME }
