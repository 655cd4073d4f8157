package com.brinolix.client.feature.trade.order

/** A line of text, optionally marked as an error. */
internal class Line(val text: String, val error: Boolean)
