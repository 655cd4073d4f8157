/*
 * Lists the two baseline choices, PREVIOUS_CLOSE and FIRST_VISIBLE, carrying no data.
 */
package com.brinolix.client.core.chart

enum class BaselineMode { PREVIOUS_CLOSE, FIRST_VISIBLE }
