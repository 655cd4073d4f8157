/*
 * Renders the signed-out welcome screen as a full-height column: a weighted, scrollable content
 * area on top and two full-width auth buttons underneath it. The screen holds no state of its own
 * apart from the remembered scroll position. Every action goes back to the caller through the
 * lambdas it passes in. When a SignedOutNotice is given, messageRes turns it into a string
 * resource, which is shown in a dismissible card. The private Feature composable draws each
 * icon-and-text selling point so the three rows look the same.
 */
package com.brinolix.client.feature.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CandlestickChart
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.Timeline
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.auth.gate.SignedOutNotice
import com.brinolix.client.feature.auth.ui.NoticeCard

/**
 * Welcome landing — the unauthenticated start. Two choices: "Create Account"
 * (filled primary) and "Log In" (outline).
 *
 * Content layout (top to bottom): optional notice banner (mapped from
 * [notice], if present) → brand name → subtitle → three feature rows → muted
 * risk note. The two buttons sit below the scrollable content.
 *
 * Stateless presentational composable: the caller owns navigation and
 * supplies [notice].
 */
@Composable
fun WelcomeScreen(
    notice: SignedOutNotice?,
    onDismissNotice: () -> Unit,
    onCreateAccount: () -> Unit,
    onLogIn: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The modifier order matters here. The background is drawn at full size before
    // systemBarsPadding is applied, so the colour also fills the area behind the system bars,
    // while the children are inset clear of them.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(TxTheme.colors.bg)
            .systemBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The top area scrolls if the content outgrows the screen; the
        // Column below keeps the two auth buttons at the bottom.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = TxSpace.gutter),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            // A null notice skips the card and its s5 vertical padding. Dismissing only calls
            // onDismissNotice, so the card stays on screen until the caller passes null.
            notice?.let {
                NoticeCard(
                    text = stringResource(it.messageRes()),
                    modifier = Modifier.padding(vertical = TxSpace.s5),
                    onDismiss = onDismissNotice,
                )
            }

            // This gap separates the brand name from the notice card, or from the top of the
            // scroll area when there is no card.
            Spacer(Modifier.height(TxSpace.s8))

            Text(
                text = TxTheme.brandName,
                style = TxType.displayM,
                color = TxTheme.colors.textPrimary,
            )

            Spacer(Modifier.height(TxSpace.s4))

            Text(
                text = stringResource(R.string.auth_welcome_subtitle),
                style = TxType.bodyL,
                color = TxTheme.colors.textSecondary,
            )

            Spacer(Modifier.height(TxSpace.s8))

            // Each Feature row adds its own s3 padding above and below, so neighbouring rows end
            // up s3 + s3 apart. Changing that padding changes the spacing of the whole list.
            Feature(
                icon = Icons.Rounded.CandlestickChart,
                text = stringResource(R.string.auth_welcome_point_markets),
            )
            Feature(
                icon = Icons.Rounded.Timeline,
                text = stringResource(R.string.auth_welcome_point_tracking),
            )
            Feature(
                icon = Icons.Rounded.Lock,
                text = stringResource(R.string.auth_welcome_point_security),
            )

            // Short risk note shown on the first screen.
            Spacer(Modifier.height(TxSpace.s7))
            Text(
                text = stringResource(R.string.auth_risk_note),
                style = TxType.bodyS,
                color = TxTheme.colors.textTertiary,
            )
        }

        // This column has no weight, so Compose measures it first at its natural height. The
        // weighted column above then takes whatever space is left, which keeps the buttons visible
        // however much content scrolls.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(TxSpace.gutter),
            verticalArrangement = Arrangement.spacedBy(TxSpace.s3),
            horizontalAlignment = Alignment.Start,
        ) {
            TxButton(
                text = stringResource(R.string.auth_create_account),
                onClick = onCreateAccount,
                modifier = Modifier.fillMaxWidth(),
            )
            // Apart from its label and callback, the only argument that differs from the first
            // button is the outline variant, which sets the two choices apart visually.
            TxButton(
                text = stringResource(R.string.auth_log_in),
                onClick = onLogIn,
                modifier = Modifier.fillMaxWidth(),
                variant = TxButtonVariant.OUTLINE,
            )
        }
    }
}

/**
 * Draws one selling-point row: a themed icon at the standard icon size, followed by its label.
 */
@Composable
private fun Feature(icon: ImageVector, text: String) {
    Row(
        modifier = Modifier.padding(vertical = TxSpace.s3),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The null content description marks the icon as decorative. Screen readers then announce
        // only the text beside it.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(TxSize.icon),
            tint = TxTheme.colors.primaryText,
        )
        // Inside a Row, a size-based Spacer creates the horizontal gap between the icon and the
        // label.
        Spacer(Modifier.size(TxSpace.s4))
        Text(text = text, style = TxType.bodyM, color = TxTheme.colors.textPrimary)
    }
}

/** Maps the reason the welcome screen was shown to its notice text. */
fun SignedOutNotice.messageRes(): Int = when (this) {
    // This when has no else branch, so it must cover every SignedOutNotice case. Adding a new case
    // will fail to compile until it is given a string here.
    SignedOutNotice.SESSION_EXPIRED -> R.string.auth_notice_session_expired
    SignedOutNotice.SESSION_REVOKED -> R.string.auth_notice_session_revoked
    SignedOutNotice.TOO_MANY_ATTEMPTS -> R.string.auth_notice_too_many_attempts
    SignedOutNotice.PASSCODE_RESET -> R.string.auth_notice_passcode_reset
}
