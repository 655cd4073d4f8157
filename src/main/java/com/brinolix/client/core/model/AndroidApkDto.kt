/*
 * Serializable record of one downloadable APK build: version, URL, SHA-256 digest, byte size and
 * publish time.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class AndroidApkDto(
    val versionCode: Int,
    val versionName: String,
    val url: String,
    val sha256: String,
    val size: Long,
    val notes: String? = null,
    val publishedAt: String,
)
