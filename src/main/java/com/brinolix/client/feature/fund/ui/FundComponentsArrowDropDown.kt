/*
 * Shows the rounded dropdown arrow icon, drawn with no content description and with no tint or
 * modifier set.
 */
package com.brinolix.client.feature.fund.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Small `ArrowDropDown` glyph used as a dropdown indicator. Decorative, so it has no
 * content description; the tint is the icon's default.
 */
@Composable
internal fun ArrowDropDownIcon() {
  // Screen readers skip this icon, so the control around it must supply any spoken label.
  Icon(imageVector = Icons.Rounded.ArrowDropDown, contentDescription = null)
}
