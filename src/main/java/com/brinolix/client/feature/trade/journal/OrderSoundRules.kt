/*
 * No Android types are involved, so the rule runs without a device.
 */
package com.brinolix.client.feature.trade.journal

/**
 * The pure "should this play?" decision. A sound plays only when the client
 * has asked for sounds AND the ringer is on; silence is always respected.
 */
object OrderSoundRules {
  /**
   * A null setting counts as off, just as false does.
   */
  fun shouldPlay(soundsEnabled: Boolean?, ringerNormal: Boolean): Boolean =
    soundsEnabled == true && ringerNormal
}
