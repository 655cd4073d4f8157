/*
 * Holds the string resource IDs for one indicator's short title, name and description.
 */
package com.brinolix.client.feature.trade.instrument.chart

import androidx.annotation.StringRes

class IndicatorTexts(@StringRes val short: Int, @StringRes val name: Int, @StringRes val description: Int)
