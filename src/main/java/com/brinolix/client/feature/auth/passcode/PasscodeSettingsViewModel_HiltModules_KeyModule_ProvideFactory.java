/*
 * Hands Dagger the KeyModule flag for PasscodeSettingsViewModel. get() boxes the result of the
 * static provide(), which delegates to KeyModule.provide(), so the result is always true.
 */
package com.brinolix.client.feature.auth.passcode;

import dagger.internal.Factory;

public final class PasscodeSettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PasscodeSettingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The factory has no state, so create() always returns the single shared INSTANCE.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PasscodeSettingsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is built on first access to this holder, and class initialisation guarantees a single
   * instance.
   */
  private static final class InstanceHolder {
    static final PasscodeSettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PasscodeSettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
