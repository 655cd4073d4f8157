/*
 * Maps TxType styles onto Material 3 Typography slots. JvmName makes the Java facade class
 * TxTypeKt instead of the default TxTypeKtKt.
 */
@file:JvmName("TxTypeKt")

package com.brinolix.client.core.designsystem.theme

import androidx.compose.material3.Typography

private const val TABULAR = "tnum, lnum"

/**
 * Slots not passed here keep their Material defaults.
 */
val TxMaterialTypography = Typography(
    displayLarge   = TxType.DisplayL,
    displayMedium  = TxType.DisplayM,
    headlineMedium = TxType.Headline,
    titleLarge     = TxType.TitleL,
    titleMedium    = TxType.TitleM,
    titleSmall     = TxType.TitleS,
    bodyLarge      = TxType.BodyL,
    bodyMedium     = TxType.BodyM,
    bodySmall      = TxType.BodyS,
    labelLarge     = TxType.LabelL,
    labelMedium    = TxType.LabelM,
    labelSmall     = TxType.LabelS,
)
