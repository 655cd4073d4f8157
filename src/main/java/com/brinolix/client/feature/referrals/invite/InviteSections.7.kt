/*
 * Compose pieces for the referral invite screen: a centred number-over-caption stat cell and a
 * card listing program rules as bulleted rows. Both take their type styles and colours from the
 * shared Tx theme tokens.
 */
package com.brinolix.client.feature.referrals.invite

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.referrals.R

/**
 * Stacks the number above its caption, centred. The caption is held to one line with an ellipsis,
 * so a long label cannot make the cell taller.
 */
@Composable
private fun Stat(
    label: String,
    value: Int,
    modifier: Modifier = Modifier,
) = Column(modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
    Text(value.toString(), style = TxType.numL, color = TxTheme.colors.textPrimary)
    Text(label, style = TxType.labelS, color = TxTheme.colors.textTertiary, textAlign = TextAlign.Center, maxLines = 1, overflow = TextOverflow.Ellipsis)
}

@Composable
internal fun RulesCard(rules: List<ProgramRule>, currency: String) {
    val c = TxTheme.colors
    SectionCard {
        Text(stringResource(R.string.referrals_rules_title), style = TxType.titleM, color = c.textPrimary)
        // An empty list leaves the card showing only its title. Each rule row has a top gap of s3,
        // which separates it from the title and from the row above.
        rules.forEach { rule ->
            Row(Modifier.padding(top = TxSpace.s3), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                Text("•", modifier = Modifier.padding(end = TxSpace.s3), style = TxType.bodyM, color = c.primaryText)
                // The same currency string is passed to ruleText for every rule.
                Text(ruleText(rule, currency), style = TxType.bodyM, color = c.textSecondary)
            }
        }
    }
}
