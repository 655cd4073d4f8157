/*
 * Holds one filter chip's key, visible label and whether it is selected.
 */
package com.brinolix.client.core.designsystem.component

data class FilterChipItem(val key: String, val label: String, val selected: Boolean)
