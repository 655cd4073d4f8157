package com.brinolix.client.feature.auth.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.auth.R

/** "Resend code" affordance for the OTP row. */
internal val otpResendLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.auth_otp_resend),
        style = TxType.labelL,
        color = TxTheme.colors.primaryText,
    )
}
