/*
 * The deposit bonus estimate: the offer's percent of a USD deposit of at least the minimum, capped
 * by what is left of the offer and rounded down to cents; nothing for other currencies, small
 * deposits or an offer that is not available.
 */
package com.brinolix.client.feature.fund.domain

import com.brinolix.client.core.model.BonusOfferDto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BonusRulesTest {

    private val offer = BonusOfferDto(available = true, percent = "20.0", minDepositUsd = "100", remainingUsd = "500")

    @Test
    fun estimatesACappedBonusForQualifyingUsdDeposits() {
        assertEquals(BigDecimal("50.00"), BonusRules.estimate(offer, "250", "USD"))
        assertEquals(BigDecimal("24.69"), BonusRules.estimate(offer, "123.48", "USD"))
        assertEquals(BigDecimal("20.00"), BonusRules.estimate(offer.copy(remainingUsd = "20"), "250", "USD"))
        assertNull(BonusRules.estimate(offer, "99.99", "USD"))
        assertNull(BonusRules.estimate(offer, "250", "EUR"))
        assertNull(BonusRules.estimate(offer.copy(available = false), "250", "USD"))
        assertNull(BonusRules.estimate(null, "250", "USD"))
        assertEquals("20", BonusRules.percentText(offer.percent))
    }
}
