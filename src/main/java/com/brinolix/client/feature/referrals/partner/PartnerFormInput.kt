package com.brinolix.client.feature.referrals.partner

/**
 * Raw field contents of the partner application form: exactly the fields the owner fills in.
 * Plain strings on purpose — the links field keeps what the user typed and is cleaned up
 * ([PartnerForm.parseLinks]) only at submit time, so the text field can evolve as the user types.
 */
data class PartnerFormInput(
    val experience: String = "",
    val audience: String = "",
    val links: String = "",
    val expectedClients: String = "",
    val message: String = "",
)
