/*
 * Two tones, INFO and WARNING, for a notice's severity.
 */
package com.brinolix.client.feature.referrals.invite

enum class NoticeTone { INFO, WARNING }
