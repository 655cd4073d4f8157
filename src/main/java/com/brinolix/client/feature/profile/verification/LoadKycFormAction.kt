/*
 * Adapts the view model's load to the () -> Unit function type, so each invocation triggers one
 * load.
 */
package com.brinolix.client.feature.profile.verification

private class LoadKycFormAction(
    private val receiver: KycFormViewModel
) : () -> Unit {

    override fun invoke(): Unit = receiver.load()
}
