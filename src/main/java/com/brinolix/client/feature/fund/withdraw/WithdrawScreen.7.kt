/*
 * Renders the read-only review step of a withdrawal from a WithdrawUiState, built from the shared
 * fund UI pieces FundCard, SummaryRow, FundFormat and fundsErrorText. ConfirmStep calls
 * SecureScreen and then draws nothing further unless a method is set. It shows a summary card of
 * method, source wallet, destination and quote amounts, followed by processing time, the hold note
 * and any general error.
 */
package com.brinolix.client.feature.fund.withdraw

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.designsystem.secure.SecureScreen
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.fund.R
import com.brinolix.client.feature.fund.ui.FundCard
import com.brinolix.client.feature.fund.ui.FundFormat
import com.brinolix.client.feature.fund.ui.SummaryRow
import com.brinolix.client.feature.fund.ui.fundsErrorText

// Confirmation step of the withdrawal flow: shows the review heading, the payout method and
// destination, the amounts and any general error.
@Composable
private fun ConfirmStep(state: WithdrawUiState) {
  // Runs before the method check below, so it is called even when nothing else is drawn.
  SecureScreen()
  // With no method chosen the composable returns early and the summary is skipped.
  val method = state.method ?: return
  val colors = TxTheme.colors

  Column(
    modifier = Modifier.padding(horizontal = TxSpace.gutter),
    verticalArrangement = Arrangement.spacedBy(TxSpace.s5),
  ) {
    Text(stringResource(R.string.fund_withdraw_review), style = TxType.titleM, color = colors.textPrimary)

    FundCard {
      SummaryRow(stringResource(R.string.fund_detail_method), method.name)
      SummaryRow(
        stringResource(R.string.fund_detail_from),
        stringResource(R.string.fund_wallet_label, state.currency),
        modifier = Modifier.padding(top = TxSpace.s3),
      )
      // A saved account wins; otherwise the entered values are listed in the method's field order,
      // skipping missing or blank ones. For example, fields iban and name with values iban "DE12"
      // and name "" give "DE12".
      SummaryRow(
        stringResource(R.string.fund_detail_to),
        state.selectedAccount?.let { "${it.label} · ${it.maskedDetails}" }
          ?: method.fields.mapNotNull { f -> state.values[f.key]?.takeIf { v -> v.isNotBlank() } }.joinToString(" · "),
        modifier = Modifier.padding(top = TxSpace.s3),
      )
      // Amount, fee and net each show a dash while no quote is present.
      SummaryRow(
        stringResource(R.string.fund_detail_amount),
        state.quote?.let { FundFormat.money(it.amount, state.currency) } ?: "—",
        modifier = Modifier.padding(top = TxSpace.s3),
      )
      SummaryRow(
        stringResource(R.string.fund_fee_estimated),
        state.quote?.let { FundFormat.money(it.fee, state.currency) } ?: "—",
        modifier = Modifier.padding(top = TxSpace.s3),
      )
      SummaryRow(
        stringResource(R.string.fund_withdraw_receive),
        state.quote?.let { FundFormat.money(it.net, state.currency) } ?: "—",
        emphasized = true,
        modifier = Modifier.padding(top = TxSpace.s3),
      )
    }

    Text(
      stringResource(R.string.fund_processing_time, method.processingTime),
      style = TxType.bodyM,
      color = colors.textSecondary,
    )
    Text(
      stringResource(R.string.fund_withdraw_hold_note),
      style = TxType.bodyS,
      color = colors.textTertiary,
    )
    // The error is shown only when generalError is non-null.
    state.generalError?.let {
      Text(fundsErrorText(it), style = TxType.bodyM, color = colors.danger)
    }
  }
}
