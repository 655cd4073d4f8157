/*
 * The tour's lifecycle: hidden, offered to the user, or running.
 */
package com.brinolix.client.feature.auth.tour

enum class TourPhase { HIDDEN, OFFER, RUNNING }
