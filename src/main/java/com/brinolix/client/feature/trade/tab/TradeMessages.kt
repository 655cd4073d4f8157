/*
 * Shows a trade message's text, resolved through the given resources, in the snackbar host,
 * suspending the caller until that snackbar is dismissed or times out.
 */
package com.brinolix.client.feature.trade.tab

import android.content.res.Resources
import androidx.compose.material3.SnackbarHostState
import com.brinolix.client.feature.trade.ui.TradeMessage
import com.brinolix.client.feature.trade.ui.text

/** Показывает общее сообщение вкладки как локальное сообщение снэкбара. */
internal suspend fun showTradeMessage(
    snackbarHostState: SnackbarHostState,
    message: TradeMessage,
    resources: Resources,
) {
    snackbarHostState.showSnackbar(message.text(resources))
}
