/*
 * Turns an account's group name, as the server sends it, into the text of the neutral group chip
 * shown beside the REAL/DEMO tag, or null when there is nothing worth a chip.
 */
package com.brinolix.client.core.designsystem.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * The group chip's text for [typeName]: the name with surrounding blanks removed, or null when it
 * is missing or blank. Remembered per name, so recompositions with the same name reuse it.
 */
@Composable
fun rememberAccountGroupTag(typeName: String?): String? =
    remember(typeName) { typeName?.trim()?.takeIf { it.isNotEmpty() } }
