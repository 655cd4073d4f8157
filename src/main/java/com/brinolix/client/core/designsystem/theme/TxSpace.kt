/*
 * Holds a fixed spacing scale in density-independent pixels, rising from 2 to 64 dp, plus a
 * separate gutter value.
 */
package com.brinolix.client.core.designsystem.theme

import androidx.compose.ui.unit.dp

/**
 * Spacing scale.
 */
object TxSpace {
    val s1 = 2.dp
    val s2 = 4.dp
    val s3 = 8.dp
    val s4 = 12.dp
    val s5 = 16.dp
    val s6 = 20.dp
    val s7 = 24.dp
    val s8 = 32.dp
    val s9 = 40.dp
    val s10 = 48.dp
    val s11 = 64.dp

    /** Gutter spacing. */
    val gutter = 16.dp
}
