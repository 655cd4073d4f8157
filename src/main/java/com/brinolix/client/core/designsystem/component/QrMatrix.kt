/*
 * Holds a square QR symbol as a flat, row-major BooleanArray of size × size, which QrCodeImage
 * reads cell by cell through isDark. encode builds one from text with the qrcodegen library and
 * maps blank or unencodable input to null.
 */
package com.brinolix.client.core.designsystem.component

import io.nayuki.qrcodegen.QrCode

/**
 * A square QR module matrix, produced by the Project Nayuki generator. [isDark] covers the symbol
 * only; the quiet zone is added when drawing.
 */
internal class QrMatrix(val size: Int, private val dark: BooleanArray) {

    init {
        // This check keeps every isDark call with x and y in 0 until size inside the array.
        require(size > 0 && dark.size == size * size) { "QR matrix must be size x size" }
    }

    /**
     * Row-major lookup: in a 21-module grid, (x=3, y=2) reads index 45.
     */
    fun isDark(x: Int, y: Int): Boolean = dark[y * size + x]

    companion object {
        /** Quiet-zone width in modules. */
        const val QUIET_ZONE = 4

        /**
         * Encodes [text] at medium error correction, or `null` when it can't be encoded (e.g. blank
         * or too long for any QR version).
         */
        fun encode(text: String): QrMatrix? {
            // Blank text returns null before the generator is called.
            if (text.isBlank()) return null
            val code = try {
                QrCode.encodeText(text, QrCode.Ecc.MEDIUM)
            } catch (_: IllegalArgumentException) {
                // Only IllegalArgumentException becomes null; any other exception propagates to
                // the caller.
                return null
            }
            val n = code.size
            // i % n is the column x and i / n is the row y, which matches the layout isDark reads.
            val dark = BooleanArray(n * n) { i -> code.getModule(i % n, i / n) }
            return QrMatrix(n, dark)
        }
    }
}
