/*
 * Returns the constant true from TopMoversViewModel_HiltModules.KeyModule for the key map. create
 * hands out a single shared instance held in InstanceHolder, which is created only when create is
 * first called.
 */
package com.brinolix.client.feature.discover.movers;

import dagger.internal.Factory;

public final class TopMoversViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TopMoversViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TopMoversViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final TopMoversViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TopMoversViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
