/*
 * Yields true for the key-map entry by calling
 * SignalDetailViewModel_HiltModules.KeyModule.provide. The factory holds no fields, so create
 * returns the one instance that InstanceHolder builds on first access.
 */
package com.brinolix.client.feature.discover.signals;

import dagger.internal.Factory;

public final class SignalDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SignalDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SignalDetailViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final SignalDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SignalDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
