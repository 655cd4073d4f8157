/*
 * Names the two user actions on a request: confirm or cancel.
 */
package com.brinolix.client.feature.fund.deposit

/** What the user does with a request. */
enum class RequestAction {
    CONFIRM,
    CANCEL,
}
