/*
 * Two marker styles, BAR and PRICE, with no fields or methods.
 */
package com.brinolix.client.core.chart

enum class MarkerStyle {
    BAR,
    PRICE,
}
