/*
 * Adapts the view model's save to the () -> Unit function type, so each invocation triggers one
 * save.
 */
package com.brinolix.client.feature.profile.verification

private class SaveKycFormAction(
    private val receiver: KycFormViewModel
) : () -> Unit {

    override fun invoke(): Unit = receiver.save()
}
