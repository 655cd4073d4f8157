/*
 * Composables for the referral invite screen. QrSheet fills a bottom sheet with a QR code for the
 * referral link, the referral code and a centred hint, stacked in one centred column. It reads
 * only the given summary and passes onDismiss straight to the sheet. ListRow gives any content a
 * full-width, gutter-padded column with a divider underneath.
 */
package com.brinolix.client.feature.referrals.invite

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.component.QrCodeImage
import com.brinolix.client.core.designsystem.component.TxBottomSheet
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.ReferralSummaryDto
import com.brinolix.client.feature.referrals.R

@Composable
fun QrSheet(summary: ReferralSummaryDto, onDismiss: () -> Unit) {
    // The sheet title comes from a string resource, and dismissal goes to the caller unchanged.
    TxBottomSheet(onDismiss = onDismiss, title = stringResource(R.string.referrals_qr_title)) {
        Column(
            Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            QrCodeImage(
                // Falls back to the plain link when the QR link is missing or blank.
                data = summary.qrLink?.takeIf { it.isNotBlank() } ?: summary.link,
                contentDescription = stringResource(R.string.referrals_qr_description),
            )
            Text(
                summary.code,
                modifier = Modifier.padding(top = TxSpace.s4),
                style = TxType.headline.copy(fontFamily = TxType.monoS.fontFamily),
                color = TxTheme.colors.textPrimary,
            )
            // The text is centred so that a wrapped hint lines up under the centred QR code.
            Text(
                stringResource(R.string.referrals_qr_hint),
                modifier = Modifier.padding(top = TxSpace.s3, bottom = TxSpace.s5),
                style = TxType.bodyM,
                color = TxTheme.colors.textSecondary,
                textAlign = TextAlign.Center,
            )
        }
    }
}

@Composable
private fun ListRow(content: @Composable () -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = TxSpace.gutter, vertical = 0.dp),
    ) {
        content()
        // Vertical padding on the row is zero, so the divider's top padding is the only gap
        // between the content and the line.
        HorizontalDivider(
            color = TxTheme.colors.stroke1,
            modifier = Modifier.padding(top = TxSpace.s4),
        )
    }
}
