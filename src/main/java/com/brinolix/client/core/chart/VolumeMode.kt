/*
 * Selects where the chart draws volume, if at all.
 */
package com.brinolix.client.core.chart

/** Режим показа объёма: скрыт, поверх цены, отдельной панелью. */
enum class VolumeMode {
    OFF, OVERLAY, PANE
}
