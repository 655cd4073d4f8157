/*
 * Supplies the two event description lines: timing with currency and impact, then values, where
 * null means no value.
 */
package com.brinolix.client.feature.trade.instrument.extras

import com.brinolix.client.core.model.EventImpact
import java.time.Instant

interface EventTexts {

    fun whenAndImpact(time: Instant, currency: String?, impact: EventImpact): String

    fun values(actual: String?, forecast: String?, previous: String?): String
}
