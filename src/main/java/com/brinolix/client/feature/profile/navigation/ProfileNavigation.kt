/*
 * Connects the Profile feature to Jetpack Navigation through type-safe route objects. The
 * top-level helpers push Profile routes from elsewhere in the app: the hub, notification settings,
 * a NextStep requirement, or a deeplink path. profileScreen registers a composable for each route
 * and turns each screen's callbacks into navigate or popBackStack calls on the same NavController.
 * The destinations object supplies the callbacks that leave the feature. KYC steps picked on the
 * verification screen go through a private mapper to the form, appropriateness or documents
 * screen. The route helpers only work once profileScreen has added these routes to the host graph.
 */
package com.brinolix.client.feature.profile.navigation

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavOptions
import androidx.navigation.compose.composable
import com.brinolix.client.core.model.KycStepKey
import com.brinolix.client.core.model.NextStep
import com.brinolix.client.feature.profile.ProfileScreen
import com.brinolix.client.feature.profile.closure.CloseAccountScreen
import com.brinolix.client.feature.profile.details.PersonalDetailsScreen
import com.brinolix.client.feature.profile.details.VerifyContactScreen
import com.brinolix.client.feature.profile.legal.LegalDocumentScreen
import com.brinolix.client.feature.profile.legal.LegalDocumentsScreen
import com.brinolix.client.feature.profile.notifications.NotificationSettingsScreen
import com.brinolix.client.feature.profile.security.ChangePasswordScreen
import com.brinolix.client.feature.profile.security.SecurityScreen
import com.brinolix.client.feature.profile.security.TwoFactorScreen
import com.brinolix.client.feature.profile.support.NewTicketScreen
import com.brinolix.client.feature.profile.support.SupportTicketsScreen
import com.brinolix.client.feature.profile.support.TicketThreadScreen
import com.brinolix.client.feature.profile.support.chat.LiveChatScreen
import com.brinolix.client.feature.profile.verification.AppropriatenessScreen
import com.brinolix.client.feature.profile.verification.DocumentsScreen
import com.brinolix.client.feature.profile.verification.KycFormScreen
import com.brinolix.client.feature.profile.verification.VerificationScreen

/**
 * Navigates to the Profile hub.
 */
fun NavController.navigateToProfile(
    navOptions: NavOptions? = null,
) = navigate(ProfileRoute, navOptions)

/**
 * Opens notification settings, reusing the top entry if it is already showing.
 */
fun NavController.navigateToNotificationSettings() =
    navigate(NotificationSettingsRoute) {
        // If notification settings is already on top of the back stack, no second copy is pushed.
        launchSingleTop = true
    }

/**
 * These strings are the channel arguments for VerifyContactRoute: EMAIL for email verification and
 * SMS for phone verification from the details and two-factor screens.
 */
const val CHANNEL_EMAIL = "EMAIL"
const val CHANNEL_SMS = "SMS"

/**
 * Routes the next action for any KYC/account requirement across the Profile surfaces —
 * email verification, legal consent, support, document upload, appropriateness, and the generic
 * Verification journey.
 */
fun NavController.navigateToProfileNextStep(step: NextStep) {
    // Each requirement maps to exactly one route, and the navigation is pushed onto the current
    // back stack, so Back returns to the caller.
    when (step) {
        NextStep.VERIFY_EMAIL -> navigate(VerifyContactRoute(CHANNEL_EMAIL))
        NextStep.ACCEPT_LEGAL_DOCUMENTS -> navigate(LegalDocumentsRoute)
        NextStep.CONTACT_SUPPORT -> navigate(SupportTicketsRoute)
        NextStep.UPLOAD_DOCUMENTS -> navigate(DocumentsRoute)
        NextStep.TAKE_APPROPRIATENESS_TEST -> navigate(AppropriatenessRoute)
        // These four requirements have no dedicated screen here and fall back to the Verification
        // journey, which hosts the fund and real-account callbacks.
        NextStep.COMPLETE_PROFILE,
        NextStep.WAIT_FOR_REVIEW,
        NextStep.CREATE_REAL_ACCOUNT,
        NextStep.DEPOSIT,
        -> navigate(VerificationRoute)
    }
}

/**
 * Opens a notification deeplink landing on a Profile surface. Returns false
 * when the path does not target a surface routed here.
 */
fun NavController.navigateToProfileLink(path: String): Boolean {
    // Drops any query string, strips outer slashes and removes empty segments. For example,
    // "/support/tickets/42?x=1" becomes [support, tickets, 42], and "//profile//security/" becomes
    // [profile, security].
    val segments = path.substringBefore('?').trim('/').split('/').filter { it.isNotEmpty() }
    // Branch order matters: the ticket and chat checks must come before the catch-all support
    // branch, or "support/chat" would open the ticket list. Profile paths match exactly, so
    // "profile/security/extra" returns false. "support/tickets" has only two segments and lands on
    // the list.
    val target = when {
        segments == listOf("profile", "verification") -> VerificationRoute
        segments == listOf("profile", "documents") -> DocumentsRoute
        segments == listOf("profile", "security") -> SecurityRoute
        segments == listOf("profile", "legal") -> LegalDocumentsRoute
        segments == listOf("profile", "details") -> PersonalDetailsRoute
        segments.firstOrNull() == "support" &&
            segments.size == 3 &&
            segments[1] == "tickets" -> SupportTicketRoute(segments[2])
        segments == listOf("support", "chat") -> LiveChatRoute
        segments.firstOrNull() == "support" -> SupportTicketsRoute
        else -> null
    } ?: return false
    navigate(target)
    return true
}

/**
 * Registers all Profile destination graph entries on this [NavGraphBuilder],
 * using [navController] to navigate between them.
 */
fun NavGraphBuilder.profileScreen(
    navController: NavController,
    destinations: ProfileDestinations,
) {
    // Every screen shares this lambda for back and for completion, so finishing a flow simply pops
    // one entry and returns to whichever screen opened it.
    val back: () -> Unit = { navController.popBackStack() }

    composable<ProfileRoute> {
        ProfileScreen(
            onBack = back,
            onOpenPersonalDetails = { navController.navigate(PersonalDetailsRoute) },
            onOpenVerification = { navController.navigate(VerificationRoute) },
            onOpenDocuments = { navController.navigate(DocumentsRoute) },
            onOpenSecurity = { navController.navigate(SecurityRoute) },
            onOpenTwoFactor = { navController.navigate(TwoFactorRoute) },
        )
    }

    composable<PersonalDetailsRoute> {
        PersonalDetailsScreen(
            onBack = back,
            onVerifyEmail = { navController.navigate(VerifyContactRoute(CHANNEL_EMAIL)) },
            onVerifyPhone = { navController.navigate(VerifyContactRoute(CHANNEL_SMS)) },
            onOpenVerification = { navController.navigate(VerificationRoute) },
            onOpenDocuments = { navController.navigate(DocumentsRoute) },
            onCloseAccount = { navController.navigate(CloseAccountRoute) },
        )
    }

    // Back and done both pop, so the caller is shown again: details, verification, two-factor or a
    // next-step jump.
    composable<VerifyContactRoute> {
        VerifyContactScreen(onBack = back, onDone = back)
    }

    // Fund and trade leave the feature through destinations. KYC steps go through
    // navigateToKycStep.
    composable<VerificationRoute> {
        VerificationScreen(
            onBack = back,
            onVerifyEmail = { navController.navigate(VerifyContactRoute(CHANNEL_EMAIL)) },
            onOpenStep = { step -> navController.navigateToKycStep(step) },
            onOpenFund = destinations.onFundYourWallet,
            onOpenTrade = destinations.onOpenRealAccount,
            onOpenLegal = { navController.navigate(LegalDocumentsRoute) },
            onContactSupport = { navController.navigate(SupportTicketsRoute) },
        )
    }

    composable<DocumentsRoute> {
        DocumentsScreen(onBack = back)
    }

    // The form is opened with a step name from navigateToKycStep. Saving pops back to the screen
    // that opened the form.
    composable<KycFormRoute> {
        KycFormScreen(onBack = back, onSaved = back)
    }

    composable<AppropriatenessRoute> {
        AppropriatenessScreen(onBack = back, onDone = back)
    }

    composable<NotificationSettingsRoute> {
        NotificationSettingsScreen(onBack = back)
    }

    // Changing the passcode is handled outside this graph, through destinations.
    composable<SecurityRoute> {
        SecurityScreen(
            onBack = back,
            onChangePassword = { navController.navigate(ChangePasswordRoute) },
            onOpenTwoFactor = { navController.navigate(TwoFactorRoute) },
            onOpenPasscode = destinations.onManagePasscode,
        )
    }

    composable<ChangePasswordRoute> {
        ChangePasswordScreen(onBack = back, onDone = back)
    }

    composable<TwoFactorRoute> {
        TwoFactorScreen(
            onBack = back,
            onVerifyPhone = { navController.navigate(VerifyContactRoute(CHANNEL_SMS)) },
        )
    }

    composable<LegalDocumentsRoute> {
        LegalDocumentsScreen(
            onBack = back,
            onOpenDocument = { slug -> navController.navigate(LegalDocumentRoute(slug)) },
        )
    }

    composable<LegalDocumentRoute> {
        LegalDocumentScreen(onBack = back)
    }

    composable<SupportTicketsRoute> {
        SupportTicketsScreen(
            onBack = back,
            onNewTicket = { navController.navigate(NewTicketRoute) },
            onOpenTicket = { id -> navController.navigate(SupportTicketRoute(id)) },
            onOpenLiveChat = {
                navController.navigate(LiveChatRoute) {
                    // A second tap while live chat is already on top does not stack another chat.
                    launchSingleTop = true
                }
            },
        )
    }

    composable<NewTicketRoute> {
        NewTicketScreen(
            onBack = back,
            onCreated = { id ->
                navController.navigate(SupportTicketRoute(id)) {
                    // The form is replaced by the new thread, so Back from the thread skips the
                    // finished form. For example, [Tickets, NewTicket] becomes [Tickets,
                    // Thread(id)].
                    popUpTo<NewTicketRoute> { inclusive = true }
                }
            },
        )
    }

    // A new ticket started from a thread is pushed above it. After creation, popUpTo removes only
    // the topmost form entry.
    composable<SupportTicketRoute> {
        TicketThreadScreen(
            onBack = back,
            onNewTicket = { navController.navigate(NewTicketRoute) },
        )
    }

    composable<LiveChatRoute> {
        LiveChatScreen(
            onBack = back,
            onOpenTickets = {
                navController.navigate(SupportTicketsRoute) {
                    // Removes the chat entry first. If the ticket list is then on top, single-top
                    // reuses it: [Tickets, LiveChat] becomes [Tickets]. From a deeplink,
                    // [LiveChat] becomes [Tickets].
                    popUpTo<LiveChatRoute> { inclusive = true }
                    launchSingleTop = true
                }
            },
        )
    }

    composable<CloseAccountRoute> {
        CloseAccountScreen(onBack = back)
    }
}

/** Routes a [KycStepKey] to the screen that handles that step. */
private fun NavController.navigateToKycStep(step: KycStepKey) {
    // The four form steps pass the enum constant's name as a string, for example TAX gives
    // KycFormRoute("TAX"). The three document-type steps all share DocumentsRoute.
    when (step) {
        KycStepKey.PERSONAL,
        KycStepKey.ADDRESS,
        KycStepKey.FINANCIAL,
        KycStepKey.TAX,
        -> navigate(KycFormRoute(step.name))
        KycStepKey.APPROPRIATENESS -> navigate(AppropriatenessRoute)
        KycStepKey.IDENTITY_DOCUMENT,
        KycStepKey.ADDRESS_DOCUMENT,
        KycStepKey.SELFIE,
        -> navigate(DocumentsRoute)
    }
}
