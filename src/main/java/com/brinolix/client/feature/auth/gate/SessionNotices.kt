/*
 * Holds at most one SignedOutNotice in a StateFlow: post replaces any earlier notice, dismiss
 * clears it, and collectors of notice see each change.
 */
package com.brinolix.client.feature.auth.gate

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The singleton holder for the one posted [SignedOutNotice]. Posters set it and the showing
 * surface dismisses it.
 */
@Singleton
class SessionNotices @Inject constructor() {
    /**
     * It starts null, so no notice shows until one is posted.
     */
    private val _notice = MutableStateFlow<SignedOutNotice?>(null)
    val notice: StateFlow<SignedOutNotice?> = _notice.asStateFlow()

    fun post(notice: SignedOutNotice) {
        _notice.value = notice
    }

    fun dismiss() {
        _notice.value = null
    }
}
