/*
 * Pairs a screen position, x and y, with its chart Anchor.
 */
package com.brinolix.client.core.chart.drawing

import com.brinolix.client.core.chartmath.drawing.Anchor

class Readout(val x: Float, val y: Float, val anchor: Anchor)
