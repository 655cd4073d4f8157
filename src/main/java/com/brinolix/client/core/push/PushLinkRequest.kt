package com.brinolix.client.core.push

/** A push deep link to route to, plus the originating notification id to mark read when opened. */
data class PushLinkRequest(val link: String, val notificationId: String?)
