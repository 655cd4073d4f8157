/*
 * Gathers route classes as KClass values, so callers can compare a route's ::class rather than an
 * instance.
 */
package com.brinolix.client.feature.profile.navigation

import kotlin.reflect.KClass

internal object ProfileRoutes {
    val security: KClass<*> = SecurityRoute::class
    val legal: KClass<*> = LegalDocumentsRoute::class
    val supportTickets: KClass<*> = SupportTicketsRoute::class
    val liveChat: KClass<*> = LiveChatRoute::class

    /**
     * Membership is by class; liveChat is not in the set, while VerificationRoute and
     * NotificationSettingsRoute are included without their own properties.
     */
    val barPages = setOf(
        VerificationRoute::class,
        SecurityRoute::class,
        LegalDocumentsRoute::class,
        SupportTicketsRoute::class,
        NotificationSettingsRoute::class,
    )
}
