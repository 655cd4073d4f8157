/*
 * Enumerates five delivery states, declared in order from QUEUED to READ.
 */
package com.brinolix.client.feature.profile.support.chat

enum class Delivery { QUEUED, SENDING, FAILED, SENT, READ }
