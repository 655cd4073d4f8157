/*
 * One-off events from the deposit form, such as the created deposit's id.
 */
package com.brinolix.client.feature.fund.deposit

sealed interface DepositFormEvent {
    data class Created(val depositId: String) : DepositFormEvent
}
