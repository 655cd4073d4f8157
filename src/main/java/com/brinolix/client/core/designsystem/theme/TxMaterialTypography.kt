/*
 * Maps TxType styles onto Material 3 Typography slots.
 */
package com.brinolix.client.core.designsystem.theme

import androidx.compose.material3.Typography

private const val TABULAR = "tnum, lnum"

/**
 * Slots not passed here keep their Material defaults.
 */
val TxMaterialTypography = Typography(
    displayLarge   = TxType.displayL,
    displayMedium  = TxType.displayM,
    headlineMedium = TxType.headline,
    titleLarge     = TxType.titleL,
    titleMedium    = TxType.titleM,
    titleSmall     = TxType.titleS,
    bodyLarge      = TxType.bodyL,
    bodyMedium     = TxType.bodyM,
    bodySmall      = TxType.bodyS,
    labelLarge     = TxType.labelL,
    labelMedium    = TxType.labelM,
    labelSmall     = TxType.labelS,
)
