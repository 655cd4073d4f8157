/*
 * Holds minimum and latest version codes, a nullable store URL and an optional APK.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class AndroidAppConfigDto(
    val minVersionCode: Int,
    val latestVersionCode: Int,
    val storeUrl: String?,
    val apk: AndroidApkDto? = null,
)
