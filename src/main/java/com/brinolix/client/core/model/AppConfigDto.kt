/*
 * Carries app configuration as a serializable data class: branding, support and legal text,
 * languages, feature toggles and Android settings.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * Only googleClientId has a default, so decoding fails when any other field is missing, while an
 * absent googleClientId becomes null.
 */
@Serializable
data class AppConfigDto(
    val brandName: String,
    val supportEmail: String,
    val supportHours: String,
    val riskWarning: String,
    val legalEntityName: String,
    val legalEntityAddress: String,
    val languages: List<SupportedLanguage>,
    val features: Map<FeatureFlag, Boolean>,
    val googleClientId: String? = null,
    val android: AndroidAppConfigDto,
    val serverTime: String,
)
