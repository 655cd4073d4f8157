package com.brinolix.client.feature.home.ui

/**
 * Plain-Kotlin presentation text — no Android dependency — so the ViewModel layer
 * never touches `Context`. Resolution to an actual string happens in the UI
 * (see UiTextMapping.kt).
 */
sealed interface UiText {
    /** A string resource, resolved against the current locale. */
    data class Res(val id: Int) : UiText

    /** A user-facing message already at hand (e.g. surfaced from an API error). */
    data class Plain(val value: String) : UiText
}
