/*
 * Counts the live secure surfaces of one window and touches the flag only through the two injected
 * callbacks, so no real window is needed to drive it. The leases handed out by acquire call back
 * into release.
 */
package com.brinolix.client.core.designsystem.secure

/**
 * Reference-counted `FLAG_SECURE` holder for one window.
 *
 * When several secure surfaces overlap the flag must only drop with
 * the last one, hence reference counting: it is set by the first
 * holder and cleared by the last.
 *
 * Whether the flag is already set is captured at first acquisition;
 * if it was, the counter leaves it alone and never clears it.
 */
class SecureFlagCounter(
    private val isFlagSet: () -> Boolean,
    private val setFlag: (Boolean) -> Unit,
) {
    /** Number of live holders. */
    var holders = 0
        private set
    private var setByOthers = false

    /** Registers one more secure surface; hold the lease for its lifetime. */
    fun acquire(): SecureLease {
        if (holders == 0) {
            // This is re-read on every transition from zero holders to one, so a flag set
            // externally between sessions is respected the next time.
            setByOthers = isFlagSet()
            if (!setByOthers) setFlag(true)
        }
        holders++
        return SecureLease(this)
    }

    internal fun release() {
        // Underflow throws IllegalStateException instead of letting the count go negative.
        check(holders > 0) { "SecureFlagCounter released more often than acquired" }
        holders--
        if (holders == 0 && !setByOthers) setFlag(false)
    }
}
