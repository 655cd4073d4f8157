/*
 * Reports whether strong biometric authentication can be used. BiometricManager only exists from
 * Android 10, so older devices answer false, and only BIOMETRIC_SUCCESS counts as available.
 */
package com.brinolix.client.feature.auth.lock

import android.content.Context
import android.hardware.biometrics.BiometricManager
import android.os.Build

/**
 * Whether the user can authenticate with biometrics right now. Devices without a
 * usable, enrolled sensor return false.
 */
object BiometricSupport {

    fun isAvailable(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return false
        val biometrics = context.getSystemService(BiometricManager::class.java) ?: return false
        // Android 11 and later can ask for strong-class biometrics specifically. Android 10 only
        // has the deprecated no-argument check.
        val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            biometrics.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)
        } else {
            @Suppress("DEPRECATION")
            biometrics.canAuthenticate()
        }
        return result == BiometricManager.BIOMETRIC_SUCCESS
    }
}
