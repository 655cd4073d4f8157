/*
 * Private helpers for the new-order screen that read and write Compose state holders owned by the
 * caller. The state covers the symbol picker, the real-account dialog, the info and alert flags,
 * the favorites list and the instrument list. Writing a flag changes the shared MutableState that
 * the caller passed in. Snackbar messages run in coroutines launched on the caller's scope. Symbol
 * selection and next-step routing combine a flag write with a call on the view model or the
 * caller.
 */
package com.brinolix.client.feature.trade.order

import android.content.res.Resources
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.brinolix.client.core.model.InstrumentListItemDto
import com.brinolix.client.core.model.NextStep
import com.brinolix.client.feature.trade.ui.TradeMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Each reader returns the holder's current value. When it is called during composition, the caller
 * recomposes after that value changes.
 */
private fun readUiState(state: State<NewOrderUiState>): NewOrderUiState {
    return state.value
}

private fun readSymbolsOpen(symbolsOpen: MutableState<Boolean>): Boolean {
    return symbolsOpen.value
}

private fun writeSymbolsOpen(symbolsOpen: MutableState<Boolean>, value: Boolean) {
    symbolsOpen.value = value
}

private fun readRealAccountOpen(realAccountOpen: MutableState<Boolean>): Boolean {
    return realAccountOpen.value
}

private fun writeRealAccountOpen(realAccountOpen: MutableState<Boolean>, value: Boolean) {
    realAccountOpen.value = value
}

private fun readInfoOpen(infoOpen: MutableState<Boolean>): Boolean {
    return infoOpen.value
}

private fun writeInfoOpen(infoOpen: MutableState<Boolean>, value: Boolean) {
    infoOpen.value = value
}

private fun readAlertOpen(alertOpen: MutableState<Boolean>): Boolean {
    return alertOpen.value
}

private fun writeAlertOpen(alertOpen: MutableState<Boolean>, value: Boolean) {
    alertOpen.value = value
}

// Creating a real account opens the dialog on this page; other steps go to the caller.
private fun handleNextStep(
    onNextStep: (NextStep) -> Unit,
    realAccountOpen: MutableState<Boolean>,
    step: NextStep
) {
    if (step == NextStep.CREATE_REAL_ACCOUNT) {
        writeRealAccountOpen(realAccountOpen, true)
    } else {
        onNextStep(step)
    }
}

private fun showMessage(
    scope: CoroutineScope,
    snackbar: SnackbarHostState,
    resources: Resources,
    message: TradeMessage
) {
    // launch returns at once, so the caller never waits for the message; the coroutine lives only
    // as long as the given scope.
    scope.launch {
        newOrderPage6Message(snackbar, message, resources)
    }
}

private fun readFavorites(favorites: State<List<String>>): List<String> {
    return favorites.value
}

private fun readInstruments(instruments: State<List<InstrumentListItemDto>>): List<InstrumentListItemDto> {
    return instruments.value
}

private fun selectSymbol(
    viewModel: NewOrderViewModel,
    symbolsOpen: MutableState<Boolean>,
    symbol: String
) {
    // The picker flag is cleared before switchSymbol runs, so the picker stays closed even if that
    // call throws.
    writeSymbolsOpen(symbolsOpen, false)
    viewModel.switchSymbol(symbol)
}

private fun showMessageFromAction(
    scope: CoroutineScope,
    snackbar: SnackbarHostState,
    resources: Resources,
    message: TradeMessage
) {
    // This matches showMessage except for the message helper it launches.
    scope.launch {
        newOrderPage12Message(snackbar, message, resources)
    }
}
