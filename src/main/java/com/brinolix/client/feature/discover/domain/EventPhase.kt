package com.brinolix.client.feature.discover.domain

/** Lifecycle phase of an event. */
internal enum class EventPhase { PAST, JUST_STARTED, STARTING_SOON, UPCOMING }
