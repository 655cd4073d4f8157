/*
 * Ordinals follow declaration order, running from METHOD as zero to RESULT as four.
 */
package com.brinolix.client.feature.fund.withdraw

/** Drives which screen the Withdraw flow shows. */
enum class WithdrawStep {
  METHOD,
  DETAILS,
  CONFIRM,
  CODE,
  RESULT,
}
