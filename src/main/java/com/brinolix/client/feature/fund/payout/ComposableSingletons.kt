/*
 * Holds the payout screen's composable content as top-level lambdas, so each is created once and
 * can be handed to icon, list-item and dialog slots as is. Each reads its text from a string
 * resource. Only the icon and the hint set colors, and only the hint sets padding and a type style
 * from the design system.
 */
package com.brinolix.client.feature.fund.payout

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.fund.R

/** "Add payout account" icon. */
internal val addAccountIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Rounded.Add,
        contentDescription = stringResource(R.string.fund_payout_add),
        tint = TxTheme.colors.textPrimary,
    )
}

/** Hint shown as an item of the accounts list. */
internal val payoutHint: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = stringResource(R.string.fund_payout_hint),
        modifier = Modifier.padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
        color = TxTheme.colors.textTertiary,
        style = TxType.bodyS,
    )
}

/**
 * Sets no style or color, so the text takes the LocalTextStyle and content color the calling slot
 * provides.
 */
internal val deleteTitle: @Composable () -> Unit = {
    Text(stringResource(R.string.fund_payout_delete_title))
}

/**
 * Like the title, this is plain text and inherits its style and color from wherever it is placed.
 */
internal val deleteMessage: @Composable () -> Unit = {
    Text(stringResource(R.string.fund_payout_delete_message))
}
