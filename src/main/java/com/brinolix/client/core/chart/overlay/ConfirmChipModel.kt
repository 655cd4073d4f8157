package com.brinolix.client.core.chart.overlay

/**
 * Display model for a confirm/cancel chip. [text] is the main line; [secondary] is an optional
 * second line or null. The labels are passed in already resolved.
 */
@androidx.compose.runtime.Immutable
data class ConfirmChipModel(
    val text: String,
    val secondary: String?,
    val confirmLabel: String,
    val cancelLabel: String,
)
