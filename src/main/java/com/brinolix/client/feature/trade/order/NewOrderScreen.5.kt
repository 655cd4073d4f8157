/*
 * Draws the volume entry row of a new order form, where the caller owns the volume text and
 * decides what each step chip does to it. The text is parsed once, and every chip is enabled only
 * when VolumeChips.canApply accepts its delta for that parsed value under the instrument's volume
 * rules. Typing goes straight to onText without any parsing. A chip tap hands its delta to onChip.
 */
package com.brinolix.client.feature.trade.order

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.domain.InstrumentRules
import com.brinolix.client.feature.trade.domain.VolumeChips
import com.brinolix.client.feature.trade.domain.toDecimalOrNull
import java.math.BigDecimal

// Volume row: the decrease chips, the volume field and the increase chips, then a divider.
@Composable
private fun VolumeRow(
    text: String,
    rules: InstrumentRules,
    onText: (String) -> Unit,
    onChip: (BigDecimal) -> Unit,
) {
    // Parsed once per recomposition and shared by every chip's canApply check. It is null when
    // toDecimalOrNull rejects the text, and that null is passed on to canApply unchanged.
    val parsed = text.toDecimalOrNull()
    val tx = TxTheme.colors
    Column(Modifier.fillMaxWidth().padding(top = TxSpace.s3)) {
        // The minimum height keeps the chips and the field at least a touch target tall. Chips
        // take weight 1 each and the field 1.3, so with two chips per side the field gets 1.3 of
        // 5.3 of the width.
        Row(
            modifier = Modifier.fillMaxWidth().heightIn(min = TxSize.minTouchTarget),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Steps that decrease the volume
            for (delta in VolumeChips.DECREASES) {
                VolumeChip(
                    delta,
                    VolumeChips.canApply(parsed, delta, rules.volume),
                    tx.textTertiary,
                    onChip,
                    Modifier.weight(1f),
                )
            }
            // The label is read here in composable scope because the semantics lambda below is not
            // composable and cannot call stringResource. The lambda captures the label instead.
            val label = stringResource(R.string.trade_no_volume)
            // The field shows whatever text the caller holds and forwards every edit unfiltered.
            // Only the decimal keyboard limits what is typed, so the caller must handle text that
            // does not parse.
            BasicTextField(
                value = text,
                onValueChange = onText,
                modifier = Modifier.weight(1.3f).semantics {
                    contentDescription = label
                },
                textStyle = TxType.numL.copy(
                    color = tx.textPrimary,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                ),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Decimal,
                    imeAction = ImeAction.Done,
                ),
                singleLine = true,
                cursorBrush = SolidColor(tx.primary),
            )
            // Steps that increase the volume
            for (delta in VolumeChips.INCREASES) {
                VolumeChip(
                    delta,
                    VolumeChips.canApply(parsed, delta, rules.volume),
                    tx.primaryText,
                    onChip,
                    Modifier.weight(1f),
                )
            }
        }
        // The divider sits below the row inside the padded column, so it spans the full width
        // under the chips and the field.
        HorizontalDivider(color = tx.stroke2)
    }
}
