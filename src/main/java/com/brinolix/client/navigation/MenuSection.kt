package com.brinolix.client.navigation

/**
 * Pairs one header group with its rows for a menu list.
 */
data class MenuSection(
    val group: MenuGroup,
    /** The section's rows, in display order. */
    val items: List<MenuItem>,
)
