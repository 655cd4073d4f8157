/*
 * Delivery channels an OTP challenge names, serialized by constant name.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class OtpChannel { EMAIL, SMS }
