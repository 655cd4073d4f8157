/*
 * Connects passcode settings to type-safe Compose navigation: callers open settings through the
 * NavController extension, and this graph registers the settings destination plus a
 * change-passcode destination that reuses the passcode creation screen.
 */
package com.brinolix.client.feature.auth.navigation

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavOptions
import androidx.navigation.compose.composable

import com.brinolix.client.feature.auth.passcode.CreatePasscodeScreen
import com.brinolix.client.feature.auth.passcode.PasscodeSettingsScreen

fun NavController.navigateToPasscodeSettings(navOptions: NavOptions? = null) =
    navigate(PasscodeSettingsRoute, navOptions)

fun NavGraphBuilder.passcodeSettingsScreen(navController: NavController) {
    composable<PasscodeSettingsRoute> {
        PasscodeSettingsScreen(
            onBack = { navController.popBackStack() },
            onChangePasscode = {
                navController.navigate(ChangePasscodeRoute)
            },
        )
    }
    // A created passcode and back both pop one entry, so the user returns to the entry below it,
    // normally the settings screen.
    composable<ChangePasscodeRoute> {
        CreatePasscodeScreen(
            onBack = { navController.popBackStack() },
            onFinished = { navController.popBackStack() },
        )
    }
}
