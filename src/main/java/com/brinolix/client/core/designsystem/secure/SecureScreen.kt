/*
 * Ties screenshot blocking to a composable's lifetime: on entering composition it locates the
 * hosting window, checking for a dialog before the activity, and takes a lease from SecureWindows,
 * and onDispose hands it back. Nothing is acquired while SCREENSHOTS_ALLOWED is true.
 */
package com.brinolix.client.core.designsystem.secure

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.Window
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.window.DialogWindowProvider

/**
 * While this composable is in composition, the window hosting it is
 * ineligible for screenshots and the capture thumbnail (Recents).
 *
 * [SCREENSHOTS_ALLOWED] is the central escape hatch: flip the
 * constant to opt out. It applies to every screen.
 */
const val SCREENSHOTS_ALLOWED = false

@Composable
fun SecureScreen(enabled: Boolean = true) {
    val view = LocalView.current
    val inPreview = LocalInspectionMode.current
    // A change of any key disposes the old lease before the effect runs again, so the counter
    // never sees two leases from one call site.
    DisposableEffect(view, enabled, inPreview) {
        // Previews stay non-secure.
        val lease = if (enabled && !SCREENSHOTS_ALLOWED && !inPreview) {
            // When no window is found, no lease is taken and there is nothing to release.
            view.hostWindow()?.let(SecureWindows::acquire)
        } else {
            null
        }
        onDispose { lease?.release() }
    }
}

/**
 * The window hosting this view: the enclosing dialog's window when the
 * composition runs inside a `Dialog` (which has its own window), else
 * the activity's window. Both receive the flag through
 * [SecureWindows], which keeps the counting per window.
 */
private fun View.hostWindow(): Window? {
    var parent = parent
    // Walks up the parents, and the first DialogWindowProvider wins, so a dialog's own window is
    // flagged rather than the activity's window beneath it.
    while (parent != null) {
        if (parent is DialogWindowProvider) return parent.window
        parent = parent.parent
    }
    return context.findActivity()?.window
}

/** Unwraps [ContextWrapper]s until an [Activity] is found. */
private fun Context.findActivity(): Activity? {
    var context: Context = this
    while (context !is Activity) {
        // A context that is neither an Activity nor a wrapper, such as the application context,
        // ends the search with null.
        if (context !is ContextWrapper) return null
        context = context.baseContext
    }
    return context
}
