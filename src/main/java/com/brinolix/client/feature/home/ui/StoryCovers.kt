/*
 * Derives what a story cover shows. imageModel supplies an image address when one is present.
 * Otherwise initial supplies a single uppercased character. If both are null, no badge is drawn.
 */
package com.brinolix.client.feature.home.ui

/**
 * Cover-art helpers for a story image. Null from [imageModel] ⇒ the caller falls
 * back to an initial badge.
 */
object StoryCovers {
    /**
     * The display URL for a story, or null when there is no usable image. Trims
     * whitespace; a blank value is treated as absent so a stray empty string never
     * renders a broken image.
     */
    fun imageModel(coverImageUrl: String?): String? =
        coverImageUrl?.trim()?.takeIf { it.isNotEmpty() }

    /**
     * The single character shown on a text-only cover: the first letter or digit of
     * the title, uppercased (so a symbol reads as "A" for "Apple"). Walks code points,
     * not UTF-16 chars, so an astral letter is never split into a lone surrogate.
     * Null when the title carries no letter/digit (empty, whitespace, or pure
     * punctuation/emoji), so the caller can omit the badge rather than render a
     * stray symbol.
     */
    fun initial(title: String): String? {
        // A UTF-16 index; it always sits on a code point boundary because it only ever moves by
        // whole code points.
        var at = 0
        while (at < title.length) {
            val codePoint = title.codePointAt(at)
            if (Character.isLetterOrDigit(codePoint)) {
                // uppercase() can expand to several chars (e.g. 'ß' → "SS"); that is fine.
                return String(Character.toChars(codePoint)).uppercase()
            }
            // Steps by 2 over a surrogate pair and by 1 otherwise, so the next codePointAt reads a
            // complete code point.
            at += Character.charCount(codePoint)
        }
        // Reached when the loop finds no letter or digit, including for an empty title.
        return null
    }
}
