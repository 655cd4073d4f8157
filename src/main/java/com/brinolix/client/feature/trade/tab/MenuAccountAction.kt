/*
 * Lists the two account entries that the menu can offer.
 */
package com.brinolix.client.feature.trade.tab

enum class MenuAccountAction { DEPOSIT, OPEN_REAL_ACCOUNT }
