/*
 * Returns true for the key map through SignalsViewModel_HiltModules.KeyModule.provide. Since the
 * factory has no state, create always gives back the single lazily built InstanceHolder instance.
 */
package com.brinolix.client.feature.discover.signals;

import dagger.internal.Factory;

public final class SignalsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SignalsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SignalsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final SignalsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SignalsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
