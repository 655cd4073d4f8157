/*
 * Turns the advertised Android config into what this build is offered: nothing, an optional
 * in-app update, or a required update that blocks the app. A build below minVersionCode must
 * update; a self-updating build is offered any advertised APK newer than itself. installableApk is
 * the file an offer lets the updater download and install.
 */
package com.brinolix.client.core.update

import com.brinolix.client.core.model.AndroidApkDto
import com.brinolix.client.core.model.AndroidAppConfigDto

/** What the advertised config offers the installed build. */
sealed interface UpdateOffer {

    /** Nothing newer to install. */
    data object None : UpdateOffer

    /** A newer [apk] may be installed; the user may decline it. */
    data class Optional(val apk: AndroidApkDto) : UpdateOffer

    /**
     * The installed build is no longer supported. [apk] is the in-app update when one fits;
     * otherwise [storeUrl] (or the store) is the way forward.
     */
    data class Required(val apk: AndroidApkDto?, val storeUrl: String?) : UpdateOffer
}

/** The APK this offer lets the updater install, or null when there is none. */
val UpdateOffer.installableApk: AndroidApkDto?
    get() = when (this) {
        UpdateOffer.None -> null
        is UpdateOffer.Optional -> apk
        is UpdateOffer.Required -> apk
    }

/**
 * Decides the offer for [currentVersionCode]. Pure. An APK counts only for a build with
 * [selfUpdateEnabled] and only when it is newer than the installed build; a required offer takes
 * it only if it reaches the minimum version. E.g. installed 41, minimum 42 and APK 43 gives
 * Required with the APK; installed 43 and APK 44 gives Optional; no config gives None.
 */
fun decideUpdateOffer(
    android: AndroidAppConfigDto?,
    currentVersionCode: Int,
    selfUpdateEnabled: Boolean,
): UpdateOffer {
    if (android == null) return UpdateOffer.None
    val apk = android.apk?.takeIf { selfUpdateEnabled && it.versionCode > currentVersionCode }
    return when {
        currentVersionCode < android.minVersionCode -> UpdateOffer.Required(
            apk = apk?.takeIf { it.versionCode >= android.minVersionCode },
            storeUrl = android.storeUrl,
        )
        apk != null -> UpdateOffer.Optional(apk)
        else -> UpdateOffer.None
    }
}
