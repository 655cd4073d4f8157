/*
 * Builds the shared frame for discover screens. A column stacks a top bar, a content area and an
 * optional bottom bar. It sits inside a full-screen Box with the theme background, so a snackbar
 * host can overlay the column. The content stretches between the bars because it alone carries
 * weight.
 */
package com.brinolix.client.feature.discover.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.brinolix.client.core.designsystem.component.TxTopBar
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme

private const val MAX_SYMBOLS = 3
private const val PAST_ALPHA = 0.55f

/**
 * Discover-owned page scaffold: a [TxTopBar], the weighted content, and an optional bottom bar
 * pinned under a divider, over the themed background. The optional [snackbarHostState] floats
 * a [SnackbarHost] at the bottom-center of the page.
 */
@Composable
fun DiscoverPage(
    title: String,
    modifier: Modifier = Modifier,
    onBack: (() -> Unit)? = null,
    snackbarHostState: SnackbarHostState? = null,
    actions: @Composable RowScope.() -> Unit = {},
    bottomBar: (@Composable ColumnScope.() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val colors = TxTheme.colors
    // A Box rather than a Column lets the snackbar draw above the page instead of taking layout
    // space.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(colors.bg),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            TxTopBar(title = title, onBack = onBack, actions = actions)
            // weight(1f) gives the content all the height left after both bars are measured, which
            // keeps the bottom bar pinned to the screen bottom even when the content is short.
            Column(modifier = Modifier.weight(1f).fillMaxWidth()) { content() }
            // When bottomBar is null, neither the divider nor the padded column is emitted, so the
            // content reaches the screen bottom.
            bottomBar?.let {
                HorizontalDivider(color = colors.stroke1)
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
                ) { it() }
            }
        }
        // Declared after the column inside the Box, so it is drawn on top; align comes from
        // BoxScope.
        snackbarHostState?.let {
            SnackbarHost(hostState = it, modifier = Modifier.align(Alignment.BottomCenter))
        }
    }
}
