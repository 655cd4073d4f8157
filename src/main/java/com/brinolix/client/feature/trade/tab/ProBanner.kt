package com.brinolix.client.feature.trade.tab

/** 互动通知的来源优先级 */
enum class ProBanner { RISK_ALERT, MARGIN_LEVEL, NEXT_STEP, NONE }
