/*
 * Supplies the true entry for the key map by delegating to KeyModule.provide. The factory has no
 * state, so create always returns one shared instance, built lazily in InstanceHolder on first
 * use.
 */
package com.brinolix.client.feature.discover.movers;

import dagger.internal.Factory;

public final class MostTradedViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MostTradedViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MostTradedViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final MostTradedViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MostTradedViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
