/*
 * Renders a markdown string as a vertical stack of Compose text blocks. MarkdownText parses the
 * string into blocks via Markdown.blocks, builds shared inline styles from the theme colors, and
 * passes each block, with the caller's style and color, to MarkdownBlockView, which picks a layout
 * for each block kind. Text inside each block goes through Markdown.inline with those shared
 * styles.
 */
package com.brinolix.client.core.designsystem.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType

/**
 * Native lightweight markdown renderer built from Compose text blocks.
 */
@Composable
fun MarkdownText(
    markdown: String,
    modifier: Modifier = Modifier,
    style: TextStyle = TxType.bodyM,
    color: Color = TxTheme.colors.textSecondary,
    selectable: Boolean = false,
) {
    val colors = TxTheme.colors
    // Keyed on markdown, so recompositions with the same string reuse the parsed list, and a new
    // string is parsed again.
    val blocks = remember(markdown) { Markdown.blocks(markdown) }
    // Keyed on the theme colors, so a theme change rebuilds the inline styles with the new
    // primary-text and surface3 colors.
    val inlineStyles = remember(colors) {
        InlineStyles(colors.primaryText, colors.surface3)
    }
    // Held in a lambda so the same column can be placed either inside or outside a
    // SelectionContainer without repeating the layout.
    val content: @Composable () -> Unit = {
        Column(
            modifier = modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(TxSpace.s3),
        ) {
            blocks.forEach { block ->
                MarkdownBlockView(block, style, color, inlineStyles)
            }
        }
    }

    if (selectable) SelectionContainer { content() } else content()
}

@Composable
private fun MarkdownBlockView(
    block: MarkdownBlock,
    style: TextStyle,
    color: Color,
    inlineStyles: InlineStyles,
) {
    val colors = TxTheme.colors
    // Headings and quotes ignore the caller's color and use theme text colors instead. Quotes are
    // indented by s4 and shown as an italic copy of the caller's style.
    when (block) {
        is MarkdownBlock.Heading -> Text(
            text = Markdown.inline(block.text, inlineStyles),
            style = when (block.level) {
                // Level 1 maps to titleL and level 2 to titleM. Every other level, such as 3 or 6,
                // falls to titleS.
                1 -> TxType.titleL
                2 -> TxType.titleM
                else -> TxType.titleS
            },
            color = colors.textPrimary,
        )
        is MarkdownBlock.Paragraph -> Text(
            text = Markdown.inline(block.text, inlineStyles),
            style = style,
            color = color,
        )
        is MarkdownBlock.ListItem -> Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The marker sits in a fixed-width column, and the weighted text takes the rest of the
            // row, so wrapped lines stay aligned after the marker.
            Text(
                text = block.marker,
                modifier = Modifier.width(LIST_MARKER_WIDTH),
                style = style,
                color = color,
            )
            Text(
                text = Markdown.inline(block.text, inlineStyles),
                modifier = Modifier.weight(1f),
                style = style,
                color = color,
            )
        }
        is MarkdownBlock.Quote -> Text(
            text = Markdown.inline(block.text, inlineStyles),
            modifier = Modifier.padding(start = TxSpace.s4),
            style = style.copy(fontStyle = FontStyle.Italic),
            color = colors.textTertiary,
        )
        MarkdownBlock.Rule -> HorizontalDivider(color = colors.stroke1)
    }
}

/**
 * A marker wider than this wraps inside the column rather than pushing the item text to the right.
 */
private val LIST_MARKER_WIDTH = 20.dp
