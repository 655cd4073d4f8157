/*
 * Synthesises the order-flow sounds: each OrderSound is a short run of soft sine notes, rendered
 * to 16-bit PCM and played once through a static AudioTrack on a background thread. Rising notes
 * mean something went through, falling ones a refusal or a lost link.
 */
package com.brinolix.client.feature.trade.journal

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import kotlin.concurrent.thread
import kotlin.math.PI
import kotlin.math.min
import kotlin.math.sin

/**
 * A tiny tone generator for [OrderSound]s.
 */
object SoftChime {

    /** One tone: [frequencyHz] for [durationMs]. */
    data class Note(val frequencyHz: Double, val durationMs: Int)

    private const val SAMPLE_RATE = 22_050
    private const val VOLUME = 0.25
    /** Fade in and out over this many samples so notes start and stop without clicks. */
    private const val FADE = 220

    /** The notes [sound] is made of. */
    fun notesOf(sound: OrderSound): List<Note> = when (sound) {
        OrderSound.FILL -> listOf(Note(880.0, 70), Note(1318.5, 110))
        OrderSound.CLOSE -> listOf(Note(1046.5, 70), Note(784.0, 110))
        OrderSound.STOPS -> listOf(Note(784.0, 70), Note(784.0, 70), Note(1046.5, 110))
        OrderSound.REJECT -> listOf(Note(392.0, 120), Note(311.1, 160))
        OrderSound.FUNDS -> listOf(Note(1046.5, 60), Note(1318.5, 60), Note(1568.0, 100))
        OrderSound.NOTICE -> listOf(Note(1174.7, 90))
        OrderSound.ALERT -> listOf(Note(1568.0, 80), Note(1174.7, 80), Note(1568.0, 120))
        OrderSound.DISCONNECT -> listOf(Note(659.3, 80), Note(440.0, 120))
        OrderSound.CONNECT -> listOf(Note(440.0, 80), Note(659.3, 120))
    }

    /** Plays [notes] once, without blocking the caller; an audio failure is swallowed. */
    fun play(notes: List<Note>) {
        if (notes.isEmpty()) return
        thread(name = "SoftChime", isDaemon = true) {
            val pcm = render(notes)
            try {
                val track = AudioTrack.Builder()
                    .setAudioAttributes(
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build(),
                    )
                    .setAudioFormat(
                        AudioFormat.Builder()
                            .setSampleRate(SAMPLE_RATE)
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                            .build(),
                    )
                    .setTransferMode(AudioTrack.MODE_STATIC)
                    .setBufferSizeInBytes(pcm.size * 2)
                    .build()
                track.write(pcm, 0, pcm.size)
                track.play()
                Thread.sleep(notes.sumOf { it.durationMs }.toLong() + 50)
                track.release()
            } catch (_: Exception) {
                // A sound must never be the thing that crashes a trade.
            }
        }
    }

    /** The 16-bit mono samples of [notes], one after another. */
    private fun render(notes: List<Note>): ShortArray {
        val out = ShortArray(notes.sumOf { it.durationMs * SAMPLE_RATE / 1000 })
        var offset = 0
        for (note in notes) {
            val count = note.durationMs * SAMPLE_RATE / 1000
            for (i in 0 until count) {
                val envelope = min(1.0, min(i, count - 1 - i).toDouble() / FADE)
                val sample = sin(2 * PI * note.frequencyHz * i / SAMPLE_RATE) * VOLUME * envelope
                out[offset + i] = (sample * Short.MAX_VALUE).toInt().toShort()
            }
            offset += count
        }
        return out
    }
}
