/*
 * Puts a reference string on the system clipboard as a plain-text clip with a label, suspending
 * until the Compose clipboard takes the entry.
 */
package com.brinolix.client.feature.fund.ui

import android.content.ClipData
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.Clipboard

/**
 * Writes [reference] to the system clipboard via the caller supplied [clipboard] handle,
 * tagged with [label]. Must be called from a coroutine.
 */
internal suspend fun copyReference(
  clipboard: Clipboard,
  label: String,
  reference: String
) {
  // The label only describes the clip; reference is the text that gets pasted.
  val clip = ClipData.newPlainText(label, reference)
  clipboard.setClipEntry(ClipEntry(clip))
}
