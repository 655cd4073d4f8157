/*
 * Names the app's own icon set: each entry points at a Material Symbols vector from
 * material-icons-extended, so screens refer to an icon by its role rather than by its artwork.
 */
package com.brinolix.client.core.designsystem.icon

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Backspace
import androidx.compose.material.icons.rounded.ChevronLeft
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.Fingerprint
import androidx.compose.ui.graphics.vector.ImageVector

/** App icons by role. */
object TxIcons {
    /** Unlock with the device's biometric sensor. */
    val BiometricId: ImageVector = Icons.Rounded.Fingerprint

    /** Delete the last entered character. */
    val Delete: ImageVector = Icons.AutoMirrored.Rounded.Backspace

    /** Step to the previous page or period. */
    val ChevronLeft: ImageVector = Icons.Rounded.ChevronLeft

    /** Step to the next page or period. */
    val ChevronRight: ImageVector = Icons.Rounded.ChevronRight
}
