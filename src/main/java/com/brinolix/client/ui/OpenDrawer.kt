/*
 * Opens the drawer, suspending until its open animation finishes.
 */
package com.brinolix.client.ui

import androidx.compose.material3.DrawerState

internal suspend fun DrawerState.openDrawer() = open()
