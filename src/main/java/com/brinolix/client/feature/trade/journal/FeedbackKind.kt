package com.brinolix.client.feature.trade.journal

/** Kind of feedback that triggers a haptic cue. */
enum class FeedbackKind { ORDER, CLOSE, REJECT, ALERT }
