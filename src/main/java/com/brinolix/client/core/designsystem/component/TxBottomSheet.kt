/*
 * Skins Material 3's modal bottom sheet with the app theme. TxBottomSheet passes dismissal and
 * sheet state straight through. It fixes a rounded-top shape, theme colours and a custom drag
 * handle. It lays out an optional title, the caller's content and an optional full-width primary
 * button in one padded column. DragHandle is private and reaches the screen only through the
 * sheet's dragHandle slot.
 */
package com.brinolix.client.core.designsystem.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType

/**
 * Sheet primitive around [ModalBottomSheet].
 *
 * - Never re-implements dismiss physics, scrim, z, IME, or gesture —
 *   those are [ModalBottomSheet]'s job. This component only skins it.
 * - The default sheet state skips the partial state
 *   (`skipPartiallyExpanded = true`), so the sheet never rests mid-screen.
 * - Takes the scrim / surface colours from [TxTheme].
 */
@Composable
fun TxBottomSheet(
  onDismiss: () -> Unit,
  modifier: Modifier = Modifier,
  title: String? = null,
  sheetState: SheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
  /** When non-null, a primary [TxButton] is rendered at the bottom of
   *  the sheet that fires [onPrimary] on tap. */
  primaryLabel: String? = null,
  onPrimary: (() -> Unit)? = null,
  primaryEnabled: Boolean = true,
  content: @Composable ColumnScope.() -> Unit,
) {
  // Colours are read once per composition, so the container, content colour, scrim and title all
  // come from the same active palette.
  val colors = TxTheme.colors
  // Only the two top corners are rounded, so the bottom edge stays square against the screen's
  // lower edge.
  val shape = RoundedCornerShape(topStart = TxRadius.l, topEnd = TxRadius.l)

  // Status-bar padding plus the s5 gap keeps a fully expanded sheet clear of the status bar
  // instead of drawing under it.
  ModalBottomSheet(
    onDismissRequest = onDismiss,
    modifier = modifier
      .statusBarsPadding()
      .padding(top = TxSpace.s5),
    sheetState = sheetState,
    shape = shape,
    containerColor = colors.surface2,
    // Bottom sheet content sits on `surface2`, not the page background,
    // so the local content colour stays primary text.
    contentColor = colors.textPrimary,
    // Scrim colour comes from [TxColors].
    scrimColor = colors.scrim,
    dragHandle = { DragHandle() },
  ) {
    Column(
      modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = TxSpace.gutter)
        // Extra space for the navigation bar inset.
        .navigationBarsPadding(),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {
      // A null title adds neither the headline nor its s5 bottom gap, while an empty string still
      // adds an empty Text with that gap.
      if (title != null) {
        Text(
          text = title,
          style = TxType.headline,
          color = colors.textPrimary,
          modifier = Modifier.padding(bottom = TxSpace.s5),
        )
      }
      // Caller content sits between the optional title and button, stacked from the top and
      // aligned to the start edge.
      content()
      // The button needs both a label and a callback, so a label with a null onPrimary shows
      // nothing, and primaryEnabled only greys out an existing button.
      if (primaryLabel != null && onPrimary != null) {
        TxButton(
          text = primaryLabel,
          onClick = onPrimary,
          enabled = primaryEnabled,
          modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = TxSpace.s5),
        )
      }
    }
  }
}

/**
 * Canonical 32×4 dp drag handle. Centred at the top of the sheet via
 * the [ModalBottomSheet]'s `dragHandle` slot.
 */
@Composable
private fun DragHandle() {
  // The outer box adds s4 of space above and below the bar, separating it from the sheet's top
  // edge and from the content.
  Box(
    modifier = Modifier.padding(vertical = TxSpace.s4),
    contentAlignment = Alignment.Center,
  ) {
    // The fixed 32 by 4 dp size does not use TxSpace, so the handle keeps the same size whatever
    // the spacing tokens hold.
    Box(
      modifier = Modifier
        .size(width = 32.dp, height = 4.dp)
        .clip(RoundedCornerShape(TxRadius.pill))
        .background(TxTheme.colors.stroke2),
    )
  }
}
