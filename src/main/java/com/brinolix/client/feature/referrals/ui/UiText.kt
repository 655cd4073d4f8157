package com.brinolix.client.feature.referrals.ui

/** View-level text reference: lets a ViewModel stay free of [android.content.res.Resources], so
 *  resolving to a string is deferred to the UI layer, where [UiText.Res] becomes a
 *  `stringResource(...)` call. */
sealed interface UiText {
    /** Text that is already final (a server message, a code). */
    data class Plain(val value: String) : UiText

    /** A string-resource id with format args. */
    data class Res(val id: Int, val args: List<Any> = emptyList()) : UiText
}
