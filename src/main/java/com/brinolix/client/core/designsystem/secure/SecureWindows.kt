/*
 * Gives each window its own counter by storing a SecureFlagCounter on the window's decor view,
 * creating it on first use. The counter's callbacks add or clear FLAG_SECURE on that same window.
 */
package com.brinolix.client.core.designsystem.secure

import android.view.Window
import android.view.WindowManager
import com.brinolix.client.core.designsystem.R

/**
 * The single on-switch for Android's screenshot blocking
 * (`WindowManager.LayoutParams.FLAG_SECURE`).
 *
 * `FLAG_SECURE` is a per-window flag, so the counter is kept per
 * window in a decor-view tag.
 */
object SecureWindows {
    /** Marks [window] ineligible for screenshots while the lease is held. */
    fun acquire(window: Window): SecureLease = counterOf(window).acquire()

    private fun counterOf(window: Window): SecureFlagCounter {
        val decor = window.decorView
        // Later acquisitions for the same window find this tag and share its count. If the tag is
        // missing or holds another type, a new counter is created and stored in its place.
        return (decor.getTag(R.id.tx_secure_flag_counter) as? SecureFlagCounter)
            ?: SecureFlagCounter(
                isFlagSet = { window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0 },
                setFlag = { secure ->
                    if (secure) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
                    } else {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
                    }
                },
            ).also { decor.setTag(R.id.tx_secure_flag_counter, it) }
    }
}
