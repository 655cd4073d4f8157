/*
 * Tools shown on the wheel; enum order sets their slot order.
 */
package com.brinolix.client.feature.trade.prochart

enum class WheelTool { INDICATORS, CROSSHAIR, SETTINGS, OBJECTS, SYMBOL }
