/*
 * Builds a back action for Compose screens that, with unsaved edits, opens a confirmation dialog
 * and calls the caller's back callback only after Discard is chosen.
 */
package com.brinolix.client.core.designsystem.component

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import com.brinolix.client.core.designsystem.theme.TxTheme

/**
 * A back handler that guards a dirty form: while [dirty] is true, pressing back
 * shows a "discard changes?" confirmation instead of leaving immediately.
 * Pass an always-false [dirty] for screens with nothing to lose.
 */
@Composable
fun rememberDiscardChangesBack(dirty: Boolean, onBack: () -> Unit): () -> Unit {
    // rememberSaveable keeps the dialog's open flag across recreation, so a rotation while asking
    // still shows the dialog.
    val asking = rememberSaveable { mutableStateOf(false) }
    // Reading through updated state lets the returned lambda see the latest flag and callback
    // without being rebuilt on each recomposition.
    val currentDirty by rememberUpdatedState(dirty)
    val currentBack by rememberUpdatedState(onBack)

    // Dismissing or choosing Keep editing clears the flag and stays on the screen.
    if (asking.value) {
        AlertDialog(
            onDismissRequest = { asking.value = false },
            containerColor = TxTheme.colors.surface2,
            title = { Text("Discard changes?") },
            text = { Text("You have unsaved edits that will be lost.") },
            confirmButton = {
                TextButton(onClick = {
                    asking.value = false
                    currentBack()
                }) { Text("Discard") }
            },
            dismissButton = {
                TextButton(onClick = { asking.value = false }) { Text("Keep editing") }
            },
        )
    }

    // The compiler memoizes this lambda on the captured states.
    return {
        // When dirty, this only opens the dialog, and leaving waits for Discard; when clean, it
        // leaves at once.
        if (currentDirty) asking.value = true else currentBack()
    }
}
