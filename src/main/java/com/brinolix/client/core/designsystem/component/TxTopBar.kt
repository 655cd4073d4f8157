/*
 * Draws a screen's top app bar: an optional back arrow at the start, a one-line title that takes
 * the remaining width, and the caller's action buttons at the end, all on the page background at
 * the app-bar height.
 */
package com.brinolix.client.core.designsystem.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow

import com.brinolix.client.core.designsystem.R
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType

/**
 * Top app bar of [TxSize.appBar] height.
 *
 * @param onBack when non-null a back arrow is shown and reports taps; null leaves the title at the
 *   gutter.
 * @param actions trailing icon buttons, laid out in a row after the title.
 */
@Composable
fun TxTopBar(
    title: String,
    onBack: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    actions: @Composable RowScope.() -> Unit = {},
) {
    val colors = TxTheme.colors
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(TxSize.appBar)
            .background(colors.bg)
            .padding(horizontal = TxSpace.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (onBack != null) {
            IconButton(onClick = onBack) {
                Icon(
                    imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
                    contentDescription = stringResource(R.string.tx_back),
                    tint = colors.textPrimary,
                )
            }
        } else {
            // Without a back arrow the title starts at the gutter like the content below it.
            Spacer(Modifier.width(TxSpace.gutter - TxSpace.s2))
        }
        Text(
            text = title,
            style = TxType.titleL,
            color = colors.textPrimary,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = TxSpace.s2)
                .semantics { heading() },
        )
        actions()
    }
}
