/*
 * Defines the app's fixed type scale as shared TextStyle constants, each pairing a TxFonts family
 * with a weight, size, line height and optional tracking. Display and Headline use the Display
 * family. The Num styles add OpenType tabular and lining figures, and monoS uses the Mono family.
 * The object builds each style once, on first access, and the Material typography mapping reuses
 * them by reference.
 */
package com.brinolix.client.core.designsystem.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

/**
 * App type scale.
 */
object TxType {

    // Display
    val displayL = TextStyle(
        fontFamily    = TxFonts.Display,
        fontWeight    = FontWeight.Bold,
        fontSize      = 40.sp,
        lineHeight    = 48.sp,
        letterSpacing = (-0.5).sp,
    )

    /**
     * Negative tracking shrinks as size falls: -0.5sp at 40sp for displayL, -0.25sp here at 32sp.
     */
    val displayM = TextStyle(
        fontFamily    = TxFonts.Display,
        fontWeight    = FontWeight.Bold,
        fontSize      = 32.sp,
        lineHeight    = 40.sp,
        letterSpacing = (-0.25).sp,
    )

    // Headline
    val headline = TextStyle(
        fontFamily = TxFonts.Display,
        fontWeight = FontWeight.SemiBold,
        fontSize   = 24.sp,
        lineHeight = 32.sp,
    )

    // Title
    val titleL = TextStyle(
        fontFamily = TxFonts.Body,
        fontWeight = FontWeight.SemiBold,
        fontSize   = 20.sp,
        lineHeight = 28.sp,
    )

    val titleM = TextStyle(
        fontFamily = TxFonts.Body,
        fontWeight = FontWeight.SemiBold,
        fontSize   = 16.sp,
        lineHeight = 24.sp,
    )

    /**
     * Same 14sp size and 20sp line as bodyM, but SemiBold with 0.1sp tracking.
     */
    val titleS = TextStyle(
        fontFamily    = TxFonts.Body,
        fontWeight    = FontWeight.SemiBold,
        fontSize      = 14.sp,
        lineHeight    = 20.sp,
        letterSpacing = 0.1.sp,
    )

    // Body
    val bodyL = TextStyle(
        fontFamily = TxFonts.Body,
        fontWeight = FontWeight.Normal,
        fontSize   = 16.sp,
        lineHeight = 24.sp,
    )

    val bodyM = TextStyle(
        fontFamily = TxFonts.Body,
        fontWeight = FontWeight.Normal,
        fontSize   = 14.sp,
        lineHeight = 20.sp,
    )

    /**
     * Smallest body style, with 12sp text on a 16sp line and the same 0.1sp tracking as titleS.
     */
    val bodyS = TextStyle(
        fontFamily    = TxFonts.Body,
        fontWeight    = FontWeight.Normal,
        fontSize      = 12.sp,
        lineHeight    = 16.sp,
        letterSpacing = 0.1.sp,
    )

    // Label
    val labelL = TextStyle(
        fontFamily    = TxFonts.Body,
        fontWeight    = FontWeight.SemiBold,
        fontSize      = 16.sp,
        lineHeight    = 20.sp,
        letterSpacing = 0.1.sp,
    )

    /**
     * The only label style at Medium weight; labelL and labelS are SemiBold.
     */
    val labelM = TextStyle(
        fontFamily    = TxFonts.Body,
        fontWeight    = FontWeight.Medium,
        fontSize      = 14.sp,
        lineHeight    = 20.sp,
        letterSpacing = 0.1.sp,
    )

    /**
     * Tracking is in em, so it scales with font size: 0.04em at 11sp gives 0.44sp, and it stays
     * proportional if a caller copies the style with another fontSize.
     */
    val labelS = TextStyle(
        fontFamily    = TxFonts.Body,
        fontWeight    = FontWeight.SemiBold,
        fontSize      = 11.sp,
        lineHeight    = 14.sp,
        letterSpacing = 0.04.em,
    )

    // Numerics — tnum + lnum for tabular figures
    val numXL = TextStyle(
        fontFamily    = TxFonts.Body,
        fontWeight    = FontWeight.SemiBold,
        fontSize      = 32.sp,
        lineHeight    = 40.sp,
        letterSpacing = (-0.25).sp,
        fontFeatureSettings = "tnum, lnum",
    )

    /**
     * tnum gives every digit the same advance width, so a changing value does not shift the text
     * around it, and lnum keeps digits at capital height.
     */
    val numL = TextStyle(
        fontFamily          = TxFonts.Body,
        fontWeight          = FontWeight.SemiBold,
        fontSize            = 20.sp,
        lineHeight          = 24.sp,
        fontFeatureSettings = "tnum, lnum",
    )

    val numM = TextStyle(
        fontFamily          = TxFonts.Body,
        fontWeight          = FontWeight.SemiBold,
        fontSize            = 16.sp,
        lineHeight          = 20.sp,
        fontFeatureSettings = "tnum, lnum",
    )

    /**
     * At 13sp this sits between bodyS and bodyM, and it is Medium rather than SemiBold like the
     * other Num styles.
     */
    val numS = TextStyle(
        fontFamily          = TxFonts.Body,
        fontWeight          = FontWeight.Medium,
        fontSize            = 13.sp,
        lineHeight          = 16.sp,
        fontFeatureSettings = "tnum, lnum",
    )

    // Mono
    val monoS = TextStyle(
        fontFamily = TxFonts.Mono,
        fontWeight = FontWeight.Medium,
        fontSize   = 12.sp,
        lineHeight = 16.sp,
    )
}
