package com.brinolix.client.feature.auth.data

/** Result of a sign-in: straight in, an MFA challenge to finish, or a registration that still
 *  needs details. */
enum class SignInOutcome { SIGNED_IN, MFA_REQUIRED, SIGNUP_REQUIRED }
