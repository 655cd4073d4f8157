package com.brinolix.client.core.push

/**
 * The distribution's Firebase identity.
 */
data class FirebaseConfig(
    val applicationId: String,
    val apiKey: String,
    val projectId: String,
    val senderId: String,
)
