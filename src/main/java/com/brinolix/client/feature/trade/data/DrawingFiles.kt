/*
 * Maps a ticker symbol to a JSON file under one directory, where a DrawingDocument is read or
 * written through DrawingCodec. read falls back to DrawingCodec.EMPTY when the file is absent or
 * reading throws IOException. write encodes to a temp file and moves it over the target, returning
 * false on IOException. Both go through fileFor, so a given symbol always resolves to the same
 * file.
 */
package com.brinolix.client.feature.trade.data

import com.brinolix.client.core.chartmath.drawing.DrawingCodec
import com.brinolix.client.core.chartmath.drawing.DrawingDocument
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import kotlin.io.readText
import kotlin.io.writeText

/**
 * Pure file mechanics for the on-device drawing store: the
 * symbol->filename mapping and the atomic write.
 */
internal class DrawingFiles(private val dir: File) {

    fun fileFor(symbol: String): File = File(dir, fileName(symbol))

    /** Read a symbol's drawings; missing or unreadable → the empty doc. */
    fun read(symbol: String): DrawingDocument {
        val file = fileFor(symbol)
        // isFile is false both when nothing exists at the path and when a directory sits there.
        if (!file.isFile) return DrawingCodec.EMPTY
        return try {
            DrawingCodec.decode(file.readText())
        } catch (_: IOException) {
            DrawingCodec.EMPTY
        }
    }

    /**
     * THE atomic-write discipline: encode to a sibling temp file, then swap it
     * over the real one — so a crash or power cut leaves either the previous
     * file or the new one, never a half-written drawings file.
     */
    fun write(symbol: String, document: DrawingDocument): Boolean {
        val target = fileFor(symbol)
        // The temp file shares the target's directory, keeping the move within one file system as
        // ATOMIC_MOVE requires.
        val tmp = File(dir, target.name + ".tmp")
        return try {
            dir.mkdirs()
            tmp.writeText(DrawingCodec.encode(document))
            Files.move(
                tmp.toPath(),
                target.toPath(),
                StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.ATOMIC_MOVE,
            )
            true
        } catch (_: IOException) {
            tmp.delete() // best-effort cleanup of the orphaned temp file
            false
        }
    }

    companion object {
        /**
         * The symbol→filename rule. A safe token is used as-is; anything else
         * is hashed to a safe name, and so is any token starting with "." — a
         * hidden or dot-dot filename is never built from raw input.
         */
        fun fileName(symbol: String): String {
            // Trimming and uppercasing first makes " aapl" and "AAPL" share AAPL.json.
            val sym = symbol.trim().uppercase()
            val safe = sym.matches(SAFE) && !sym.startsWith(".")
            // toUInt keeps a negative hashCode from printing a minus sign, giving "s" plus up to
            // eight hex digits.
            val base = if (safe) sym else "s" + sym.hashCode().toUInt().toString(16)
            return "$base.json"
        }

        /**
         * A symbol longer than 40 characters, or one that is empty after trimming, fails this
         * match and is hashed.
         */
        private val SAFE = Regex("[A-Za-z0-9._-]{1,40}")
    }
}
