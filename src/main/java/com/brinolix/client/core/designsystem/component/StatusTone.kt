/*
 * Lists five status intents in the order SUCCESS, WARNING, DANGER, INFO, NEUTRAL; the enum
 * declares no colour or other data.
 */
package com.brinolix.client.core.designsystem.component

/**
 * The SEMANTIC colour intent of a status. Components carry the *tone*, never a raw `Color`;
 * the tone is resolved to an actual colour elsewhere.
 */
enum class StatusTone {
    SUCCESS,

    WARNING,

    DANGER,

    INFO,

    NEUTRAL,
}
