package com.brinolix.client.core.push

/**
 * Push configuration; [firebase] may be null.
 */
data class PushConfig(val firebase: FirebaseConfig?)
