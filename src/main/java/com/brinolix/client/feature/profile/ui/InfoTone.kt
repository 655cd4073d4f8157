/*
 * Lists four tones, from neutral information through danger to success.
 */
package com.brinolix.client.feature.profile.ui

enum class InfoTone { INFO, WARNING, DANGER, SUCCESS }
