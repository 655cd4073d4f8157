/*
 * The amount rules every funding form rests on: the first broken rule is the one reported
 * (Required, Invalid, TooManyDecimals, BelowMin, AboveMax, AboveAvailable, FeeNotBelowAmount), typed
 * text is cleaned to at most two decimals, and the quote rounds to cents.
 */
package com.brinolix.client.feature.fund.domain

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AmountRulesTest {

    /**
     * The bank terms allow 50 to 50000, with zero in the last two arguments. The other cases
     * therefore turn on the limits alone.
     */
    private val bank = MethodTerms(BigDecimal("50"), BigDecimal("50000"), BigDecimal.ZERO, BigDecimal.ZERO)

    @Test
    fun checkReportsTheFirstBrokenRule() {
        // Text that is only blanks counts as Required, not Invalid.
        assertEquals(AmountError.Required, AmountRules.check(" ", bank))
        assertEquals(AmountError.Invalid, AmountRules.check("1.2.3", bank))
        // "0" is Invalid rather than BelowMin, so an amount that is not positive fails before the
        // minimum is checked.
        assertEquals(AmountError.Invalid, AmountRules.check("0", bank))
        assertEquals(AmountError.TooManyDecimals, AmountRules.check("60.001", bank))
        assertEquals(AmountError.BelowMin(BigDecimal("50")), AmountRules.check("49.99", bank))
        // "50.000" passes, so zeros past two decimals are not counted as too many decimals, and an
        // amount equal to the minimum is allowed.
        assertNull(AmountRules.check("50.000", bank))
        // With 90000 available, 50000.01 fails on the method's maximum. With 80 available, 80.01
        // fails on the available balance.
        assertEquals(AmountError.AboveMax(BigDecimal("50000")), AmountRules.check("50000.01", bank, BigDecimal("90000")))
        assertEquals(AmountError.AboveAvailable(BigDecimal("80")), AmountRules.check("80.01", bank, BigDecimal("80")))
        val feeOnly = MethodTerms(BigDecimal.ONE, BigDecimal("100"), BigDecimal.ONE, BigDecimal("2"))
        // Under the feeOnly terms, 1 is refused with FeeNotBelowAmount while 2 passes. The amount
        // must stay above what those terms take as the fee.
        assertEquals(AmountError.FeeNotBelowAmount, AmountRules.check("1", feeOnly))
        assertNull(AmountRules.check("2", feeOnly))
    }

    @Test
    fun cleansTypingAndQuotesToCents() {
        // sanitize turns a comma into a point and puts 0 before a leading point. It drops leading
        // zeros and stray characters, and keeps only the first separator, so "1,2.3x" becomes
        // 1.23. Extra decimals are cut, not rounded: 12.345 gives 12.34.
        assertEquals("0.5", AmountRules.sanitize(",5"))
        assertEquals("7", AmountRules.sanitize("007"))
        assertEquals("12.34", AmountRules.sanitize("12.345"))
        assertEquals("1.23", AmountRules.sanitize("1,2.3x"))
        val ewallet = MethodTerms(BigDecimal("10"), BigDecimal("3000"), BigDecimal.ZERO, BigDecimal("1.5"))
        // quote rounds 10.005 up to 10.01. The fee 0.15 matches 1.5 per cent of 10.01 (0.15015)
        // rounded to cents. The last value is 10.01 - 0.15 = 9.86.
        assertEquals(AmountQuote(BigDecimal("10.01"), BigDecimal("0.15"), BigDecimal("9.86")), AmountRules.quote("10.005", ewallet))
        // toWire always writes two decimals, padding 7.4 to "7.40".
        assertEquals("7.40", AmountRules.toWire(BigDecimal("7.4")))
    }
}
