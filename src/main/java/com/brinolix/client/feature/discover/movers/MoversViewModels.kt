package com.brinolix.client.feature.discover.movers

/** Rows requested per market list. */
internal const val LIST_LIMIT = 50

/** How long shared flows stay active after the last subscriber leaves. */
internal const val STOP_TIMEOUT_MS = 5000L
