/*
 * Enumerates three magnet settings: off, weak and strong.
 */
package com.brinolix.client.core.chartmath.drawing

enum class MagnetMode { OFF, WEAK, STRONG }
