/*
 * Helpers that build ARGB colors by replacing or scaling the alpha byte, each as a plain function
 * and as an extension on the colour.
 */
package com.brinolix.client.core.chart.render

import kotlin.math.roundToInt

/** Copy of an ARGB color with its alpha replaced by [alpha] (clamped to 0..1). */
fun withAlpha(color: Int, alpha: Float): Int {
    val a = (alpha.coerceIn(0f, 1f) * 255f).roundToInt()
    return (a shl 24) or (color and 0x00FFFFFF)
}

/** Copy of an ARGB color with its existing alpha scaled by [alpha] (clamped to 0..1). */
fun fadeAlpha(color: Int, alpha: Float): Int {
    // Example: an existing alpha of 200 with alpha 0.5 gives 100, and the RGB bits are kept.
    val a = ((color ushr 24) * alpha.coerceIn(0f, 1f)).roundToInt()
    return (a shl 24) or (color and 0x00FFFFFF)
}

/** [withAlpha] on the receiver colour, for call sites that read left to right. */
@JvmName("withAlphaOf")
fun Int.withAlpha(alpha: Float): Int = withAlpha(this, alpha)

/** [fadeAlpha] on the receiver colour, for call sites that read left to right. */
@JvmName("fadeAlphaOf")
fun Int.fadeAlpha(alpha: Float): Int = fadeAlpha(this, alpha)
