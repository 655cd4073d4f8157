/*
 * Stands between order events and the chime. Each play call reads the current sound setting and
 * ringer mode, and hands the sound's notes to SoftChime only when both allow it.
 */
package com.brinolix.client.feature.trade.journal

import android.content.Context
import android.media.AudioManager
import com.brinolix.client.core.data.repository.ClientSettingsRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Plays the **order flow** sounds through [SoftChime], only when the client
 * settings enable sounds and the ringer is in normal mode.
 */
@Singleton
class OrderSounds @Inject constructor(
  @ApplicationContext private val context: Context,
  private val clientSettings: ClientSettingsRepository,
) {
  fun play(sound: OrderSound) {
    // With no audio service, the sound is skipped without error.
    val audio = context.getSystemService(AudioManager::class.java) ?: return
    // Settings are read at call time, so a toggle takes effect on the very next sound.
    if (!OrderSoundRules.shouldPlay(
        soundsEnabled = clientSettings.settings.value?.soundsEnabled,
        ringerNormal = audio.ringerMode == AudioManager.RINGER_MODE_NORMAL,
      )
    ) return
    SoftChime.play(SoftChime.notesOf(sound))
  }
}
