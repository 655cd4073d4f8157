/*
 * Renders the payout-account choices for the withdraw details step and passes the user's picks to
 * WithdrawViewModel. PayoutOption maps a saved account's status onto ChoiceRow, a radio-style row
 * with an icon, a title and subtitle, and a trailing slot. The two top-level helpers turn a picked
 * saved account or an edited form field into view-model calls.
 */
package com.brinolix.client.feature.fund.withdraw

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.RadioButtonUnchecked
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import com.brinolix.client.core.designsystem.component.StatusChip
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.FormFieldDto
import com.brinolix.client.core.model.PayoutAccountDto
import com.brinolix.client.core.model.PayoutAccountStatus
import com.brinolix.client.feature.fund.ui.payoutStatusLabel
import com.brinolix.client.feature.fund.ui.tone

/**
 * Only the account id reaches the view model, wrapped in PayoutChoice.Saved.
 */
private fun detailsStepSelectSaved(viewModel: WithdrawViewModel, account: PayoutAccountDto) {
    viewModel.selectPayout(PayoutChoice.Saved(account.id))
}

/**
 * The field is identified by its key; the value is passed on unchanged.
 */
private fun detailsStepSetField(viewModel: WithdrawViewModel, field: FormFieldDto, value: String) {
    viewModel.setField(field.key, value)
}

// Only verified payout accounts can be picked; others show their status instead.
@Composable
private fun PayoutOption(
    account: PayoutAccountDto,
    selected: Boolean,
    onSelect: () -> Unit,
) {
    // Any status other than VERIFIED disables the row and adds the status chip.
    val verified = account.status == PayoutAccountStatus.VERIFIED
    ChoiceRow(
        title = account.label,
        subtitle = account.maskedDetails,
        selected = selected,
        enabled = verified,
        onSelect = onSelect,
        trailing = {
            if (!verified) {
                StatusChip(
                    payoutStatusLabel(account.status),
                    tone(account.status),
                )
            }
        },
    )
}

@Composable
private fun ChoiceRow(
    title: String,
    subtitle: String,
    selected: Boolean,
    enabled: Boolean,
    onSelect: () -> Unit,
    trailing: @Composable () -> Unit = {},
) {
    val colors = TxTheme.colors
    // With enabled false, clickable ignores taps, so onSelect never fires for unverified accounts.
    // Role.RadioButton exposes the row as a radio option to accessibility services.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                enabled = enabled,
                role = Role.RadioButton,
                onClick = onSelect,
            )
            .padding(vertical = TxSpace.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description, so accessibility services rely on the row's role
        // and its texts.
        Icon(
            imageVector = if (selected) Icons.Rounded.CheckCircle else Icons.Rounded.RadioButtonUnchecked,
            contentDescription = null,
            tint = when {
                // Disabled is checked first, so a disabled row that is also selected keeps the
                // disabled tint.
                !enabled -> colors.textDisabled
                selected -> colors.primary
                else -> colors.textTertiary
            },
        )
        // weight(1f) gives the text column the remaining width, which pushes the trailing content
        // to the row's end.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = TxSpace.s4),
        ) {
            Text(
                text = title,
                style = TxType.titleS,
                color = if (enabled) colors.textPrimary else colors.textDisabled,
            )
            Text(
                text = subtitle,
                style = TxType.bodyS,
                color = colors.textTertiary,
            )
        }
        // The trailing content defaults to nothing.
        trailing()
    }
}
