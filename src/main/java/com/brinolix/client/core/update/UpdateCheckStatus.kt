/*
 * The stages of an on-demand "check for updates": nothing asked, waiting for the config, and the
 * three ways it ends.
 */
package com.brinolix.client.core.update

/** Progress of a user-requested update check. */
enum class UpdateCheckStatus {
    /** No check has been requested. */
    IDLE,

    /** Waiting for a fresh config. */
    CHECKING,

    /** The config offers nothing newer. */
    UP_TO_DATE,

    /** The config offers an update. */
    FOUND,

    /** The config could not be fetched. */
    FAILED,
}
