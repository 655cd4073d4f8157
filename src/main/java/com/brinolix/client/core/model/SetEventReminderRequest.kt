/*
 * Serializable request body carrying one integer, minutesBefore, for an event reminder.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable data class SetEventReminderRequest(val minutesBefore: Int)
