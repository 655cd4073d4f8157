/*
 * Wraps a single acquisition so the shared counter is decremented at most once, however often
 * release is called.
 */
package com.brinolix.client.core.designsystem.secure

/** Handle returned by [SecureFlagCounter.acquire]; releases after the first are ignored. */
class SecureLease(private val counter: SecureFlagCounter) {
    var isReleased = false
        private set

    fun release() {
        if (isReleased) return
        isReleased = true
        counter.release()
    }
}
