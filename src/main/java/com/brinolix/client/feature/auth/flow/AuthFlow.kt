/*
 * Builds the signed-out navigation graph around one remembered NavController that every screen
 * callback closes over. Forward actions push a destination, and back actions pop one. The notice
 * and its dismiss callback reach only the Welcome and Login screens. Moves between Login and
 * Register, and the exit from password recovery, first clear the stack down to Welcome. Welcome,
 * the start destination, therefore stays at the bottom as the anchor that every popUpTo targets.
 */
package com.brinolix.client.feature.auth.flow

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.brinolix.client.feature.auth.WelcomeScreen
import com.brinolix.client.feature.auth.gate.SignedOutNotice
import com.brinolix.client.feature.auth.legal.LegalDocumentScreen
import com.brinolix.client.feature.auth.login.CodeLoginScreen
import com.brinolix.client.feature.auth.login.LoginScreen
import com.brinolix.client.feature.auth.login.MfaScreen
import com.brinolix.client.feature.auth.password.ForgotPasswordScreen
import com.brinolix.client.feature.auth.register.RegisterScreen

/**
 * The signed-out navigator.
 *
 * It owns the [NavHost] for every signed-out destination: the welcome hub,
 * the password login, the code login, the MFA challenge, the signup flow,
 * password recovery, and the legal documents. Each screen is its own
 * destination with its own back-stack entry, so the system back button moves
 * between auth screens.
 */
@Composable
fun AuthFlow(
    notice: SignedOutNotice?,
    onDismissNotice: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // rememberNavController keeps the same controller, and so the same back stack, across
    // recompositions.
    val navController = rememberNavController()
    NavHost(navController = navController, startDestination = WelcomeRoute, modifier = modifier) {
        composable<WelcomeRoute> {
            WelcomeScreen(
                notice = notice,
                onDismissNotice = onDismissNotice,
                onCreateAccount = { navController.navigate(RegisterRoute).run {} },
                onLogIn = { navController.navigate(LoginRoute()).run {} },
            )
        }
        // LoginRoute takes arguments, so Welcome opens it with defaults while recovery passes a
        // prefill email.
        composable<LoginRoute> {
            LoginScreen(
                notice = notice,
                onDismissNotice = onDismissNotice,
                onBack = { navController.popBackStack() },
                onMfaRequired = { navController.navigate(MfaRoute).run {} },
                onCreateAccount = { navController.navigateFromLogin(RegisterRoute) },
                onForgotPassword = { email -> navController.navigate(ForgotPasswordRoute(email)).run {} },
                onLogInWithCode = { navController.navigate(CodeLoginRoute).run {} },
                // A Google account with no client yet goes on to Register, which resumes the parked sign-up.
                onGoogleSignupRequired = { navController.navigateFromLogin(RegisterRoute) },
            )
        }
        // MFA is pushed from Login, CodeLogin and Register, and back returns to whichever screen
        // pushed it.
        composable<MfaRoute> {
            MfaScreen(onBack = { navController.popBackStack() })
        }
        composable<CodeLoginRoute> {
            CodeLoginScreen(
                onBack = { navController.popBackStack() },
                onMfaRequired = { navController.navigate(MfaRoute).run {} },
            )
        }
        composable<RegisterRoute> {
            RegisterScreen(
                onBack = { navController.popBackStack() },
                onOpenDocument = { slug -> navController.navigate(AuthLegalDocumentRoute(slug)).run {} },
                onLogIn = { navController.navigateFromRegister(LoginRoute()) },
                onMfaRequired = { navController.navigate(MfaRoute).run {} },
            )
        }
        // The email that Login passes in through ForgotPasswordRoute arrives here through the
        // route.
        composable<ForgotPasswordRoute> {
            ForgotPasswordScreen(
                onBack = { navController.popBackStack() },
                onDone = { email ->
                    navController.navigate(LoginRoute(email = email)) {
                        // Only the screens above Welcome are removed, so the stack becomes
                        // Welcome, Login with the email prefilled.
                        popUpTo<WelcomeRoute> { }
                    }
                },
            )
        }
        composable<AuthLegalDocumentRoute> {
            LegalDocumentScreen(onBack = { navController.popBackStack() })
        }
    }
}

/**
 * Only RegisterRoute is accepted here, which keeps this helper to the Login-to-Register move.
 */
private fun NavController.navigateFromLogin(route: RegisterRoute) {
    navigate(route) {
        // Drops every screen above Welcome, so back from the new screen returns to Welcome.
        popUpTo<WelcomeRoute> { }
    }
}

/**
 * This mirrors navigateFromLogin: Welcome, Register, then Login becomes Welcome, Login.
 */
private fun NavController.navigateFromRegister(route: LoginRoute) {
    navigate(route) {
        popUpTo<WelcomeRoute> { }
    }
}
