package com.brinolix.client.feature.trade.domain

/** Currency/country chip filter kinds. */
enum class ChipFilterKind { CURRENCY, COUNTRY }
