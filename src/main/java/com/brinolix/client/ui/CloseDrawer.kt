/*
 * Closes the drawer, suspending until its close animation finishes.
 */
package com.brinolix.client.ui

import androidx.compose.material3.DrawerState

internal suspend fun DrawerState.closeDrawer() = close()
