/*
 * The three paged lists of the invite screen, in tab order; each loads on its own when first shown.
 */
package com.brinolix.client.feature.referrals.invite

/** Which list the invite screen's tab row shows. */
enum class InviteTab { FRIENDS, COMMISSIONS, PAYOUTS }
