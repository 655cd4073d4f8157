/*
 * Chooses a single banner kind; checks run in priority order and the first match wins.
 */
package com.brinolix.client.feature.trade.tab

import com.brinolix.client.core.model.NextStep

/** 互动通知优先级：风险预警 > 保证金水平 > 新手下一步；都无 → 不展示。 */
object ProBannerRules {
    fun banner(riskAlert: Boolean, marginWarning: Boolean, nextStep: NextStep?): ProBanner = when {
        riskAlert -> ProBanner.RISK_ALERT
        marginWarning -> ProBanner.MARGIN_LEVEL
        // Only reached when neither warning flag is set.
        nextStep != null -> ProBanner.NEXT_STEP
        else -> ProBanner.NONE
    }
}
