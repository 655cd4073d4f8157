/*
 * Renders one tappable volume chip as a Compose composable: the BigDecimal delta is turned into a
 * label by VolumeChips.label, that label is shown as text and built into a localized accessibility
 * description, and a tap hands the same delta back to onChip.
 */
package com.brinolix.client.feature.trade.order

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.domain.VolumeChips
import java.math.BigDecimal

// A labelled, clickable chip that reports its volume delta when tapped.
@Composable
private fun VolumeChip(
    delta: BigDecimal,
    enabled: Boolean,
    color: Color,
    onChip: (BigDecimal) -> Unit,
    modifier: Modifier,
) {
    // The one label feeds both the visible text and the spoken description, so both read the same
    // formatting.
    val label = VolumeChips.label(delta)
    // The label fills the format argument of the string resource, which is read during
    // composition.
    val description = stringResource(R.string.trade_no_volume_chip, label)
    // heightIn sets only a minimum height, so width follows the content and the caller's modifier;
    // when enabled is false, clickable ignores taps but the description is still announced.
    Box(
        modifier =
            modifier
                .heightIn(min = TxSize.minTouchTarget)
                .clickable(
                    enabled = enabled,
                    role = Role.Button,
                ) { onChip(delta) }
                .semantics { contentDescription = description },
        contentAlignment = Alignment.Center,
    ) {
        // maxLines = 1 keeps a long label from wrapping onto a second line.
        Text(
            text = label,
            style = TxType.numS,
            // Disabled chips fall back to the theme's disabled text colour.
            color = if (enabled) color else TxTheme.colors.textDisabled,
            maxLines = 1,
        )
    }
}
