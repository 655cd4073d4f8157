/*
 * Hands Dagger the KeyModule flag for UnlockViewModel. Both get() and the static provide()
 * delegate to KeyModule.provide(), so the value is always true.
 */
package com.brinolix.client.feature.auth.passcode;

import dagger.internal.Factory;

public final class UnlockViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static UnlockViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The factory has no state, so create() always returns the shared INSTANCE.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return UnlockViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * INSTANCE is created once, on the holder's first initialisation.
     */
    static final UnlockViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new UnlockViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
