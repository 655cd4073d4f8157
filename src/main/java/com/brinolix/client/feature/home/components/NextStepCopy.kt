/*
 * Groups the string resource IDs for one next-step prompt: its title, body and action label.
 */
package com.brinolix.client.feature.home.components

import androidx.annotation.StringRes

data class NextStepCopy(
    @StringRes val title: Int,
    @StringRes val body: Int,
    @StringRes val action: Int,
)
