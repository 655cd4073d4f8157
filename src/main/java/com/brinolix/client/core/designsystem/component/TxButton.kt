/*
 * Draws a pill-shaped Material 3 button whose container and content colors are chosen from the
 * theme by a TxButtonVariant. While loading, the button ignores clicks and overlays a spinner on a
 * hidden label, so its size does not change.
 */
package com.brinolix.client.core.designsystem.component

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType

/**
 * The button takes clicks only when enabled is true and loading is false; for example,
 * enabled=true with loading=true gives a disabled button.
 */
@Composable
fun TxButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    variant: TxButtonVariant = TxButtonVariant.PRIMARY,
    enabled: Boolean = true,
    loading: Boolean = false,
) {
    val colors = TxTheme.colors
    // Each variant maps to a container and content color pair. OUTLINE and TEXT both use a
    // transparent container, so they differ only in text color and OUTLINE's border.
    val (container, content) = when (variant) {
        TxButtonVariant.PRIMARY -> colors.primary to colors.onPrimary
        TxButtonVariant.TONAL -> colors.primaryContainer to colors.onPrimaryContainer
        TxButtonVariant.OUTLINE -> Color.Transparent to colors.textPrimary
        TxButtonVariant.TEXT -> Color.Transparent to colors.primaryText
        TxButtonVariant.DESTRUCTIVE -> colors.danger to colors.onSell
        TxButtonVariant.SUCCESS -> colors.success to colors.textInverse
    }
    // TEXT buttons get only the minimum touch-target height, and every other variant uses the
    // taller primary button height. A transparent container stays transparent when disabled
    // instead of taking the surface2 fill, so OUTLINE and TEXT keep their look.
    Button(
        onClick = onClick,
        modifier = modifier.heightIn(min = if (variant == TxButtonVariant.TEXT) TxSize.minTouchTarget else TxSize.primaryButton),
        enabled = enabled && !loading,
        shape = RoundedCornerShape(TxRadius.pill),
        colors = ButtonDefaults.buttonColors(
            containerColor = container,
            contentColor = content,
            disabledContainerColor = if (container == Color.Transparent) Color.Transparent else colors.surface2,
            disabledContentColor = colors.textDisabled,
        ),
        border = if (variant == TxButtonVariant.OUTLINE) BorderStroke(1.dp, colors.stroke2) else null,
        contentPadding = PaddingValues(horizontal = TxSpace.s7),
    ) {
        // Text always occupies its measured slot so the button keeps the
        // SAME size while loading (no layout jump); it is made invisible,
        // and an indicator is overlaid centered on the reserved space.
        Box(contentAlignment = Alignment.Center) {
            Text(
                text,
                style = TxType.labelL,
                modifier = Modifier.alpha(if (loading) 0f else 1f),
            )
            // The spinner uses the disabled content color, because a loading button is always
            // disabled and so always shows its disabled container.
            if (loading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    strokeWidth = 2.dp,
                    color = colors.textDisabled,
                )
            }
        }
    }
}
