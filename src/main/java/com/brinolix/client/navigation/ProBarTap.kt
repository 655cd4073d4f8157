package com.brinolix.client.navigation

/**
 * Result of tapping a Pro bottom-bar tab: how many back-stack entries to pop
 * and which tab to switch to.
 */
data class ProBarTap(
    val pops: Int,
    val switchTo: ProDestination?,
)
