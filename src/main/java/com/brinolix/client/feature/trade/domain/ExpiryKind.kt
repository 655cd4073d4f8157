package com.brinolix.client.feature.trade.domain

/** Kind of an order's expiry: good till cancelled, today, or a specified time. */
enum class ExpiryKind { GTC, TODAY, SPECIFIED }
