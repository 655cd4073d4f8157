/*
 * Keeps composable lambdas as properties of one object, so the journal screen's app bar and clear
 * dialog reuse the same instances rather than building new lambdas on each recomposition. Each
 * lambda reads its string resource and theme color only when it is composed.
 */
package com.brinolix.client.feature.trade.journal

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DeleteSweep
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.feature.trade.R

/** Composable lambdas shared by the journal screen's app bar and clear dialog. */
internal object ComposableSingletonsJournalScreen {
    val shareIcon: @Composable () -> Unit = {
        Icon(
            Icons.Rounded.Share,
            stringResource(R.string.trade_journal_share),
            tint = TxTheme.colors.textPrimary,
        )
    }

    val clearIcon: @Composable () -> Unit = {
        Icon(
            Icons.Rounded.DeleteSweep,
            stringResource(R.string.trade_journal_clear),
            tint = TxTheme.colors.textPrimary,
        )
    }

    /**
     * The RowScope receiver matches a button's content slot, and the danger color marks clearing
     * as destructive.
     */
    val clearButtonText: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.trade_journal_clear),
            color = TxTheme.colors.danger,
        )
    }

    /**
     * This lambda uses the default text color, unlike the clear button, and reuses the settings
     * screen's cancel string.
     */
    val cancelButtonText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.trade_settings_cancel))
    }

    val clearTitleText: @Composable () -> Unit = {
        Text(stringResource(R.string.trade_journal_clear_title))
    }
}
