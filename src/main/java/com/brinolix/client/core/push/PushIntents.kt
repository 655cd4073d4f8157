package com.brinolix.client.core.push

/**
 * The extra keys a push-tap intent carries.
 */
object PushIntents {
    /** The push link; read by [com.brinolix.client.core.push.PushLinks]. */
    const val EXTRA_LINK = "com.brinolix.client.push.LINK"

    /** The originating notification id, marked read when the link is consumed. */
    const val EXTRA_NOTIFICATION_ID = "com.brinolix.client.push.NOTIFICATION_ID"
}
