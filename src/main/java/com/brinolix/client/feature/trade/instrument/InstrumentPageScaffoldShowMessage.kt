/*
 * Resolves a TradeMessage to text with the given Resources and shows it as a snackbar, suspending
 * until it is dismissed.
 */
package com.brinolix.client.feature.trade.instrument

import android.content.res.Resources
import androidx.compose.material3.SnackbarHostState
import com.brinolix.client.feature.trade.ui.TradeMessage
import com.brinolix.client.feature.trade.ui.text

internal suspend fun showInstrumentMessage(
    snackbar: SnackbarHostState,
    message: TradeMessage,
    resources: Resources,
) {
    snackbar.showSnackbar(message.text(resources))
}
