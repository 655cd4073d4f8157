/*
 * Offers an undo for each deleted price alert: a snackbar with an undo action is launched on the
 * given scope, so a second deletion doesn't wait for the first snackbar, and taking the action
 * hands the alert back to the view model to restore it.
 */
package com.brinolix.client.feature.trade.alerts

import android.content.res.Resources
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import com.brinolix.client.core.model.PriceAlertDto
import com.brinolix.client.feature.trade.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/** Shows "alert deleted" with undo for every deleted alert; undo calls [PriceAlertsViewModel.restore]. */
internal class DeletedAlertCollector(
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
    private val resources: Resources,
    private val viewModel: PriceAlertsViewModel,
) : FlowCollector<PriceAlertDto> {
    override suspend fun emit(value: PriceAlertDto) {
        scope.launch {
            val result = snackbar.showSnackbar(
                message = resources.getString(R.string.trade_msg_alert_deleted),
                actionLabel = resources.getString(R.string.trade_undo),
                duration = SnackbarDuration.Short,
            )
            if (result == SnackbarResult.ActionPerformed) viewModel.restore(value)
        }
    }
}
