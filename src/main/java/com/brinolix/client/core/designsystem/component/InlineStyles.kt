/*
 * Bundles a link color and a code-background color, visible only inside this module.
 */
package com.brinolix.client.core.designsystem.component

import androidx.compose.ui.graphics.Color

internal data class InlineStyles(val link: Color, val codeBackground: Color)
