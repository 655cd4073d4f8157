/*
 * Turns a trade message into text through the given resources and shows it in a snackbar,
 * suspending until the snackbar closes.
 */
package com.brinolix.client.feature.trade.order

import android.content.res.Resources

import androidx.compose.material3.SnackbarHostState

import com.brinolix.client.feature.trade.ui.TradeMessage
import com.brinolix.client.feature.trade.ui.text

/** Shows the message's text as a snackbar. */
internal suspend fun showNewOrderPageSnackbar(snackbar: SnackbarHostState, message: TradeMessage, resources: Resources) {
    snackbar.showSnackbar(message.text(resources))
}
