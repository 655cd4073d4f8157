package com.brinolix.client.feature.trade.tutorial

/** A mounted host; [PracticeMachine.activeHost] picks among them by the session's symbol. */
data class PracticeHostEntry(val host: PracticeHost, val symbol: String?)
