/*
 * Renders a small hint line below a field and decides whether a LevelCheck result counts as an
 * error. A null check returns false from isError, so passing isError's result as HintText's error
 * flag shows an absent check in the neutral tertiary colour.
 */
package com.brinolix.client.feature.trade.order

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.trade.domain.LevelCheck

// Small hint text that colours its message by error state.
@Composable
private fun HintText(text: String, error: Boolean) {
    // Only the colour depends on error, while style and the TxSpace.s1 top padding stay fixed, so
    // toggling error does not shift layout.
    Text(
        text,
        style = TxType.bodyS,
        color = if (error) TxTheme.colors.danger else TxTheme.colors.textTertiary,
        modifier = Modifier.padding(top = TxSpace.s1),
    )
}

// Any present check other than Valid or NoReference counts as an error.
private fun LevelCheck?.isError(): Boolean =
    this != null && this != LevelCheck.Valid && this != LevelCheck.NoReference
