@file:JvmName("TradeErrorKt")

package com.brinolix.client.feature.trade.data

import com.brinolix.client.core.model.ErrorCode

/** The machine-readable error code, when the failure carried one. */
val TradeError.code: ErrorCode?
    get() = (this as? TradeError.Rejected)?.code

/** Trading disabled or KYC required: the whole account is blocked, not just this trade. */
val TradeError.blocksAccount: Boolean
    get() = code == ErrorCode.TRADING_DISABLED || code == ErrorCode.KYC_REQUIRED
