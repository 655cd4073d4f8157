/*
 * Unites two symbol sets, and a symbol in both appears once.
 */
package com.brinolix.client.feature.trade.tab

private fun mergeSubscriptions(a: Set<String>, b: Set<String>): Set<String> = a + b
