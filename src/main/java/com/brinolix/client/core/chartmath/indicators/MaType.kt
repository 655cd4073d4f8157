/*
 * Lists the moving-average kinds a calculator can choose between.
 */
package com.brinolix.client.core.chartmath.indicators

enum class MaType { SMA, EMA, WMA }
