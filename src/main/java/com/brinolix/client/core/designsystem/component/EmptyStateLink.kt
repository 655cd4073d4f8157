/*
 * Pairs a chip's label with the click handler that EmptyState forwards.
 */
package com.brinolix.client.core.designsystem.component

data class EmptyStateLink(
    val label: String,
    val onClick: () -> Unit,
)
