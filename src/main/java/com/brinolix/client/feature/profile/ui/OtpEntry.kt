package com.brinolix.client.feature.profile.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.profile.R

/** Label content of the "resend code" text button in the OTP entry. */
internal val otpResendLambda: @Composable RowScope.() -> Unit = {
    Text(
        stringResource(R.string.profile_otp_resend),
        color = TxTheme.colors.primaryText,
        style = TxType.labelL,
    )
}
