/*
 * Relays the shared PushLinks pending request to UI observers and forwards consumed calls back,
 * holding no state of its own.
 */
package com.brinolix.client.core.push

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow

/** Exposes the pending push deep link to the UI and marks it consumed. */
@HiltViewModel
class PushLinksViewModel @Inject constructor(private val links: PushLinks) : ViewModel() {
    val pending: StateFlow<PushLinkRequest?> = links.pending
    fun consumed(request: PushLinkRequest) = links.consumed(request)
}
