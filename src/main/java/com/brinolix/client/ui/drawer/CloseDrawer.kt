/*
 * Suspends while the given Material 3 drawer state closes.
 */
package com.brinolix.client.ui.drawer

import androidx.compose.material3.DrawerState

private suspend fun closeDrawer(
    drawerState: DrawerState,
) {
    drawerState.close()
}
