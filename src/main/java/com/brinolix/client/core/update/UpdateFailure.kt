/*
 * Why an update attempt failed, from the download, the verification or the package installer.
 */
package com.brinolix.client.core.update

/** The reason an update attempt stopped. */
enum class UpdateFailure {
    /** The connection failed or the server answered with an error. */
    NETWORK,

    /** Not enough space, or the file could not be written. */
    STORAGE,

    /** The file is not a valid update for this app. */
    INVALID_PACKAGE,

    /** The downloaded bytes do not match the advertised size or hash. */
    CORRUPT,

    /** The advertised file is gone (404/410). */
    NOT_FOUND,

    /** The installer found a conflict with the installed app. */
    CONFLICT,

    /** The package does not fit this device. */
    INCOMPATIBLE,

    /** The user or the system cancelled the install. */
    CANCELLED,

    /** Any other failure. */
    UNKNOWN,

    /** The installer blocked the install. */
    BLOCKED,
}
