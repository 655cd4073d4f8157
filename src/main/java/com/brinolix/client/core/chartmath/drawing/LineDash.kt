/*
 * Enumerates three stroke patterns: solid, dashed and dotted.
 */
package com.brinolix.client.core.chartmath.drawing

enum class LineDash { SOLID, DASHED, DOTTED }
